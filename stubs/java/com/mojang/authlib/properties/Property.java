// Stand-in for Mojang's authlib (not served here): only the members ixbetorNPC and the stand-in host call.
package com.mojang.authlib.properties;

/** A signed profile property such as "textures"; the signature may be null. */
public record Property(String name, String value, String signature) {

    public String getName() { return name; }

    public String getValue() { return value; }

    public String getSignature() { return signature; }

    public boolean hasSignature() { return signature != null; }
}
