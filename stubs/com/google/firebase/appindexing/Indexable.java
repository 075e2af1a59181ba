// Stand-in for Firebase App Indexing's Indexable: a page of app content (name, URL, description)
// for FirebaseAppIndex, made by its Builder.
package com.google.firebase.appindexing;

public final class Indexable {
    final String name;
    final String url;
    final String description;

    private Indexable(Builder builder) {
        this.name = builder.name;
        this.url = builder.url;
        this.description = builder.description;
    }

    public static final class Builder {
        private String name;
        private String url;
        private String description;

        public Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Indexable build() {
            return new Indexable(this);
        }
    }
}
