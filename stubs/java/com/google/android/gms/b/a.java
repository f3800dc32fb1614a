// Stand-in for Play services' renamed app-index action: a type, the thing acted on and a status.
package com.google.android.gms.b;

public class a {
    public final String type;
    public final d thing;
    public final String status;

    private a(String type, d thing, String status) {
        this.type = type;
        this.thing = thing;
        this.status = status;
    }

    @Override
    public String toString() {
        return type + " " + status + " " + (thing == null ? null : thing.name + " " + thing.url);
    }

    /** Actions built alike are the same action. */
    @Override
    public boolean equals(Object other) {
        return other instanceof a && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public static class a_2 {
        private final String type;
        private d thing;
        private String status;

        public a_2(String type) {
            this.type = type;
        }

        /** Sets the thing acted on. */
        public a_2 a(d thing) {
            this.thing = thing;
            return this;
        }

        /** Sets the status. */
        public a_2 b(String status) {
            this.status = status;
            return this;
        }

        /** Builds the action. */
        public a a() {
            return new a(type, thing, status);
        }
    }
}
