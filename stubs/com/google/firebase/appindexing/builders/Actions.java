// Stand-in for Firebase App Indexing's builders.Actions: makes a view action on a page, equal to
// any other view action with the same name and URL.
package com.google.firebase.appindexing.builders;

import com.google.firebase.appindexing.Action;

import java.util.Objects;

public final class Actions {

    private Actions() {
    }

    public static Action newView(String name, String url) {
        return new ViewAction(name, url);
    }

    private static final class ViewAction implements Action {
        private final String name;
        private final String url;

        ViewAction(String name, String url) {
            this.name = name;
            this.url = url;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof ViewAction && name.equals(((ViewAction) o).name) && url.equals(((ViewAction) o).url);
        }

        @Override
        public int hashCode() {
            return Objects.hash(name, url);
        }
    }
}
