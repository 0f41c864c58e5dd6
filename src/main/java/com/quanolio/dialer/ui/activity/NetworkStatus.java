/*
 * Names four package-private network states: online, offline, no plan and no internet.
 */
package com.quanolio.dialer.ui.activity;

enum NetworkStatus {
    ONLINE,
    OFFLINE,
    NO_PLAN,
    NO_INTERNET

}
