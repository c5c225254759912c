/*
 * Parameter object with no fields; both constructors are private, so instances come only from
 * newBuilder().build(), and each call returns a new one.
 */
package billing;

public final class DefaultParams {

    private DefaultParams() {

    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {

        public DefaultParams build() {
            DefaultParams params = new DefaultParams();
            return params;

        }

        private Builder() {

        }
    }
}
