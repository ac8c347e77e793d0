// Stand-in for Simple Voice Chat's volume category and its builder.
package de.maxhenkel.voicechat.api;

public record VolumeCategory(String id, String name, String description) {
    public static class Builder {
        private String id;
        private String name;
        private String description;

        public Builder setId(String id) {
            this.id = id;
            return this;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public VolumeCategory build() {
            return new VolumeCategory(id, name, description);
        }
    }
}
