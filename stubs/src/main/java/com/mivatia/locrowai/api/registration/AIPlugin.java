// Stand-in for LocrowAI's plugin interface.
package com.mivatia.locrowai.api.registration;

import com.mivatia.locrowai.api.AIContext;

public interface AIPlugin {
    void register(AIContext context);
}
