// Stand-in for LocrowAI's model card; only the names it extracts are read here.
package com.mivatia.locrowai.api.registration;

import java.util.Map;

public class PackageManifest {
    public static class ModelCard {
        private Map<String, String> extract = Map.of();

        public static ModelCard of(String repo) {
            return new ModelCard();
        }

        public ModelCard revision(String revision) {
            return this;
        }

        public ModelCard filename(String filename) {
            return this;
        }

        public ModelCard modelFolder(String modelFolder) {
            return this;
        }

        public ModelCard rename(String rename) {
            return this;
        }

        public ModelCard extract(Map<String, String> extract) {
            this.extract = Map.copyOf(extract);
            return this;
        }

        public Map<String, String> getExtract() {
            return extract;
        }
    }
}
