// Stand-in for LocrowAI's package manifest: the model card of a downloadable model.
package com.mivatia.locrowai.api.registration;

import java.util.Map;

public class PackageManifest {
    public static class ModelCard {
        private final String repo;
        private String revision;
        private String filename;
        private String modelFolder;
        private String rename;
        private Map<String, String> extract = Map.of();

        private ModelCard(String repo) {
            this.repo = repo;
        }

        public static ModelCard of(String repo) {
            return new ModelCard(repo);
        }

        public ModelCard revision(String revision) {
            this.revision = revision;
            return this;
        }

        public ModelCard filename(String filename) {
            this.filename = filename;
            return this;
        }

        public ModelCard modelFolder(String modelFolder) {
            this.modelFolder = modelFolder;
            return this;
        }

        public ModelCard rename(String rename) {
            this.rename = rename;
            return this;
        }

        /** Archive entries and the names they are extracted under. */
        public ModelCard extract(Map<String, String> extract) {
            this.extract = Map.copyOf(extract);
            return this;
        }

        public Map<String, String> getExtract() {
            return extract;
        }

        @Override
        public String toString() {
            return repo + "@" + revision + "/" + filename + " -> " + modelFolder + "/" + rename;
        }
    }
}
