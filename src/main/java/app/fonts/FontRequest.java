package app.fonts;

import java.util.List;

/** Names a font provider (authority, package, signing certificates) and the query sent to it. */
public final class FontRequest {
    final String providerAuthority;
    final String providerPackage;
    final String query;
    /** Each inner list is one accepted set of the provider package's signatures. */
    final List<List<byte[]>> certificates;

    public FontRequest(String providerAuthority, String providerPackage, String query,
                       List<List<byte[]>> certificates) {
        this.providerAuthority = providerAuthority;
        this.providerPackage = providerPackage;
        this.query = query;
        this.certificates = certificates;
    }

    public String getId() {
        return providerAuthority + "-" + providerPackage + "-" + query;
    }
}
