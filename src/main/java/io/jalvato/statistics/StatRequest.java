/*
 * Builds a stat request body from an event category, client data and optional extras. The
 * constructors and setters only store fields; setDefaultParams merges them into one Param and
 * hands it to ABRequest's setParameter, so it must run after setAdditionalData and setParameter
 * for their values to appear.
 */
package io.jalvato.statistics;

import io.jalvato.networking.ABRequest;
import io.jalvato.networking.Param;

/**
 * A stat event, sent to the stat URL.
 */
public class StatRequest extends ABRequest {

    public enum StatRequestType {
        SIMPLELINK
    }

    private final int eventCategory;
    private final Param clientData;
    private final StatRequestType requestType;
    private Param additionalData;
    private Param parameter;

    public StatRequest(int eventCategory, Param clientData) {
        this(eventCategory, clientData, null);
    }

    public StatRequest(int eventCategory, Param clientData, StatRequestType requestType) {
        this.eventCategory = eventCategory;
        this.clientData = clientData;
        this.requestType = requestType;
    }

    public StatRequest setAdditionalData(Param additionalData) {
        this.additionalData = additionalData;
        return this;
    }

    @Override
    public StatRequest setParameter(Param parameter) {
        this.parameter = parameter;
        return this;
    }

    /**
     * Writes the body: the fields given to setParameter, the event, then ABRequest's defaults.
     */
    public StatRequest setDefaultParams() {
        // Event fields go into the caller's own Param, and a null additionalData leaves its key
        // out.
        Param body = (parameter != null ? parameter : new Param())
                .put("eventCategory", eventCategory)
                .put("clientData", clientData)
                .put("additionalData", additionalData);
        if (requestType != null) {
            body.put("requestType", requestType.name());
        }
        super.setParameter(body);
        return this;
    }
}
