// Stand-in for Play services' app-index action: a type, the thing acted on and a status.
package com.google.android.gms.appindexing;

public class Action {
    public final String type;
    public final Thing thing;
    public final String status;

    private Action(String type, Thing thing, String status) {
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
        return other instanceof Action && toString().equals(other.toString());
    }

    @Override
    public int hashCode() {
        return toString().hashCode();
    }

    public static class Builder {
        private final String type;
        private Thing thing;
        private String status;

        public Builder(String type) {
            this.type = type;
        }

        public Builder setObject(Thing thing) {
            this.thing = thing;
            return this;
        }

        public Builder setActionStatus(String status) {
            this.status = status;
            return this;
        }

        public Action build() {
            return new Action(type, thing, status);
        }
    }
}
