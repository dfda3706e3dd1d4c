package unnamed;

/**
 * Cache key built from signature, original key, size and six optional parts. Two keys are equal
 * only when every part matches.
 */
class EngineKey implements Descriptor {
    private String signature;
    private int width;
    private int height;

    private ImageFetcher keyPart5;
    private ImageFetcher keyPart6;

    private KeyPart1 keyPart1;
    private TypedSource keyPart2;
    private KeyPart3 keyPart3;
    private KeyProvider keyPart4;

    private Descriptor originalKey;
    private String cachedString;
    private int cachedHash;
    private Descriptor delegateKey;

    public Descriptor getKey() {
        if (delegateKey == null) {
            // Created lazily from the signature and original key only, so size and the optional
            // parts do not affect it.
            delegateKey = new DelegateKey(signature, originalKey);
        }
        return delegateKey;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        EngineKey that = (EngineKey) o;

        // signature and originalKey must be non-null. The six parts may be null.
        if (!signature.equals(that.signature)) return false;
        if (!originalKey.equals(that.originalKey)) return false;
        if (height != that.height) return false;
        if (width != that.width) return false;
        // XOR: exactly one side null means unequal. When both are present, the parts are compared
        // by their getKey() values, not by identity.
        if ((keyPart1 == null) ^ (that.keyPart1 == null)) return false;
        if (keyPart1 != null && !keyPart1.getKey().equals(that.keyPart1.getKey())) return false;
        if ((keyPart6 == null) ^ (that.keyPart6 == null)) return false;
        if (keyPart6 != null && !keyPart6.getKey().equals(that.keyPart6.getKey())) return false;
        if ((keyPart5 == null) ^ (that.keyPart5 == null)) return false;
        if (keyPart5 != null && !keyPart5.getKey().equals(that.keyPart5.getKey())) return false;
        if ((keyPart2 == null) ^ (that.keyPart2 == null)) return false;
        if (keyPart2 != null && !keyPart2.getKey().equals(that.keyPart2.getKey())) return false;
        if ((keyPart3 == null) ^ (that.keyPart3 == null)) return false;
        if (keyPart3 != null && !keyPart3.getKey().equals(that.keyPart3.getKey())) return false;
        if ((keyPart4 == null) ^ (that.keyPart4 == null)) return false;
        if (keyPart4 != null && !keyPart4.getKey().equals(that.keyPart4.getKey())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // 0 doubles as "not yet computed", so a key whose hash is 0 is recomputed on every call.
        // Fields must not change after the first hash or toString call.
        if (cachedHash == 0) {
            int result = signature.hashCode();
            result = 31 * result + originalKey.hashCode();
            result = 31 * result + width;
            result = 31 * result + height;
            // The order differs from equals, but the same fields are used. Hash and equals must
            // always cover the same set.
            result = 31 * result + (keyPart5 != null ? keyPart5.getKey().hashCode() : 0);
            result = 31 * result + (keyPart6 != null ? keyPart6.getKey().hashCode() : 0);
            result = 31 * result + (keyPart1 != null ? keyPart1.getKey().hashCode() : 0);
            result = 31 * result + (keyPart2 != null ? keyPart2.getKey().hashCode() : 0);
            result = 31 * result + (keyPart3 != null ? keyPart3.getKey().hashCode() : 0);
            result = 31 * result + (keyPart4 != null ? keyPart4.getKey().hashCode() : 0);
            cachedHash = result;
        }
        return cachedHash;
    }

    @Override
    public String toString() {
        if (cachedString == null) {
            // Cached once. An absent part prints as an empty quoted pair, ''.
            cachedString = "EngineKey{" +
                           signature +
                           '+' +
                           originalKey +
                           "+[" +
                           width +
                           'x' +
                           height +
                           ']' +
                           '+' +
                           '\'' + (keyPart5 != null ? keyPart5.getKey() : "") +
                           '\'' +
                           '+' +
                           '\'' + (keyPart6 != null ? keyPart6.getKey() : "") +
                           '\'' +
                           '+' +
                           '\'' + (keyPart1 != null ? keyPart1.getKey() : "") +
                           '\'' +
                           '+' +
                           '\'' + (keyPart2 != null ? keyPart2.getKey() : "") +
                           '\'' +
                           '+' +
                           '\'' + (keyPart3 != null ? keyPart3.getKey() : "") +
                           '\'' +
                           '+' +
                           '\'' + (keyPart4 != null ? keyPart4.getKey() : "") +
                           '\'' +
                           '}';
        }
        return cachedString;
    }
}
