/*
 * Chooses a duration and an interpolator for an Animator so that an animation can continue from a
 * fling velocity. Each timing method compares two durations. The first is a peak duration that
 * grows with the square root of distance relative to a maximum distance. The second is the
 * duration at which the curve's starting slope matches the fling speed. The shorter gradual curve
 * is used when possible; otherwise a fast fling blends a constant-velocity line into the curve,
 * and a slow one uses a fixed interpolator. The public apply methods compute these values and set
 * them on the Animator.
 */
package app.dialer;

import android.animation.Animator;
import android.content.Context;
import android.view.animation.Interpolator;
import android.view.animation.PathInterpolator;

import anim.Interpolators;

public class MotionAnimator {
	private float scale;
	private float threshold;
	private float maxSpeed;

	private Interpolator interpolator;
	/**
	 * A single instance is reused and overwritten by every timing computation, so returned params
	 * are valid only until the next call.
	 */
	private AnimationParams params = new AnimationParams();

	public MotionAnimator(Context context, float scale) {
		this.scale = scale;
		this.interpolator = new PathInterpolator(0, 0, 0.35f, 1);

		float displayDensity = context.getResources().getDisplayMetrics().density;

		// Both speeds are in pixels per second; for example, density 2 gives a threshold of 500
		// and a maxSpeed of 6000.
		this.threshold = 250 * displayDensity;
		this.maxSpeed = 3000 * displayDensity;
	}

	/**
	 * Maps speed linearly from threshold to maxSpeed onto a ratio from 0.4 to 0.5, clamped at
	 * both ends; e.g. halfway gives 0.45.
	 */
	private float computeDampingRatio(float speed) {
		float progress = Math.max(0, Math.min(1, (speed - threshold) / (maxSpeed - threshold)));
		return (1 - progress) * 0.4f + progress * 0.5f;
	}

	private AnimationParams computeAdaptiveTiming(float currentValue, float endValue, float velocity, float maxPeakDistance) {
		// Results are in seconds: with scale 0.3, a distance of 300 and a maxPeakDistance of 300,
		// the factor is 1 and peakPathDuration is 0.3 s.
		double peakFactor = Math.pow(Math.abs(endValue - currentValue) / maxPeakDistance, 0.5);
		float peakPathDuration = (float) (scale * peakFactor);
		float fullDistance = Math.abs(endValue - currentValue);
		float speed = Math.abs(velocity);
		float gradualRatio = computeDampingRatio(speed);
		// The curve (0,0,0.5,ratio) starts with slope ratio/0.5, so this duration makes its
		// starting speed equal the fling speed. For example, speed 1000 at density 2 gives
		// progress 500/5500 ≈ 0.09 and a ratio of about 0.409. A distance of 300 then gives about
		// 0.245 s, which is within the 0.3 s peak, so the first branch is taken.
		float gradualDuration = gradualRatio / 0.5f * fullDistance / speed;
		Interpolator gradualPath = new PathInterpolator(0, 0, 0.5f, gradualRatio);
		float pathDuration;
		if (gradualDuration <= peakPathDuration) {
			pathDuration = gradualDuration;
			params.interpolator = gradualPath;
		} else if (speed >= threshold) {
			pathDuration = peakPathDuration;
			// The constant-velocity line starts at the fling speed and is blended toward the
			// gradual curve, weighted by the base interpolator.
			Interpolator targetInterpolator = new ProductInterpolator(peakPathDuration, speed, fullDistance);
			BlendInterpolator blendInterpolator = new BlendInterpolator(targetInterpolator, gradualPath, interpolator);
			params.interpolator = blendInterpolator;
		} else {
			pathDuration = peakPathDuration;
			params.interpolator = Interpolators.ADAPTIVE_FALLBACK;
		}
		params.durationMillis = (long) (pathDuration * 1000);
		return params;
	}

	private AnimationParams computeFixedTiming(float currentValue, float endValue, float velocity, float maxPeakDistance) {
		double peakFactor = Math.sqrt(Math.abs(endValue - currentValue) / maxPeakDistance);
		float peakPathDuration = (float) (scale * peakFactor);
		float fullDistance = Math.abs(endValue - currentValue);
		float speed = Math.abs(velocity);
		// 2.857143 is 1/0.35, the starting slope of the base curve (0,0,0.35,1), so the animation
		// starts at the fling speed, as in the adaptive version.
		float gradualDuration = 2.857143f * fullDistance / speed;
		Interpolator gradualPath = interpolator;
		float pathDuration;
		if (gradualDuration <= peakPathDuration) {
			pathDuration = gradualDuration;
			params.interpolator = gradualPath;
		} else if (speed >= threshold) {
			pathDuration = peakPathDuration;
			Interpolator curveInterpolator = new ProductInterpolator(peakPathDuration, speed, fullDistance);
			// In this version the gradual path is also the blend weight.
			params.interpolator = new BlendInterpolator(curveInterpolator, gradualPath, gradualPath);
		} else {
			pathDuration = peakPathDuration;
			params.interpolator = Interpolators.LINEAR;
		}
		params.durationMillis = (long) (pathDuration * 1000);
		return params;
	}

	public void applyFixedTiming(Animator anim, float currentValue, float endValue, float velocity, float maxPeakDistance) {
		AnimationParams params = computeFixedTiming(currentValue, endValue, velocity, maxPeakDistance);
		anim.setDuration(params.durationMillis);
		anim.setInterpolator(params.interpolator);
	}

	public void applyAdaptiveTiming(Animator anim, float currentValue, float endValue, float velocity, float maxPeakDistance) {
		AnimationParams params = computeAdaptiveTiming(currentValue, endValue, velocity, maxPeakDistance);
		anim.setDuration(params.durationMillis);
		anim.setInterpolator(params.interpolator);
	}

	public void applyTiming(Animator anim, float currentValue, float endValue, float velocity) {
		// The distance itself is the maximum, so peakFactor is 1 and the peak duration equals
		// scale whenever the distance is not zero.
		applyFixedTiming(anim, currentValue, endValue, velocity, Math.abs(endValue - currentValue));
	}

	public float getThreshold() {
		return threshold;
	}

	private static class AnimationParams {
		long durationMillis;
		Interpolator interpolator;
	}

	private static final class ProductInterpolator implements Interpolator {
		private float duration;
		private float speed;
		private float distance;

		@Override
		public float getInterpolation(float t) {
			// A straight line at constant speed; it reaches 1 when t equals distance / (duration *
			// speed) and keeps rising past that point.
			return t * duration * speed / distance;
		}

		private ProductInterpolator(float duration, float speed, float distance) {
			this.duration = duration;
			this.speed = speed;
			this.distance = distance;
		}
	}

	private static final class BlendInterpolator implements Interpolator {
		private Interpolator start;
		private Interpolator end;
		private Interpolator weight;

		BlendInterpolator(Interpolator interpolator1, Interpolator interpolator2, Interpolator weight) {
			this.start = interpolator1;
			this.end = interpolator2;
			this.weight = weight;
		}

		@Override
		public float getInterpolation(float t) {
			float alpha = weight.getInterpolation(t);
			// Linear mix: when the weight curve is 0 the start curve is returned, when it is 1 the
			// end curve is returned.
			return (1.0f - alpha) * start.getInterpolation(t) + alpha * end.getInterpolation(t);
		}
	}
}
