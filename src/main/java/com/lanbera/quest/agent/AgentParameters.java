package com.lanbera.quest.agent;

import com.lanbera.util.PropertySource;

/**
 * Holds the applet's full parameter set, published by GenericSearchApplet.init before the search
 * panel is created.
 */
class AgentParameters {

    private static PropertySource parameters;

    static void setParameters(PropertySource source) {
        parameters = source;
    }

    static PropertySource getParameters() {
        return parameters;
    }
}
