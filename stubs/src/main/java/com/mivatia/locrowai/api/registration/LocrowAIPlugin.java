// Stand-in for LocrowAI's plugin annotation.
package com.mivatia.locrowai.api.registration;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface LocrowAIPlugin {
}
