/*
 * Cut-down header for one entry in a batched request. It holds only namespace and method, with no
 * id, timestamp or signature.
 */
package com.branenia.model.protocol.multiple;

import java.io.Serializable;

/**
 * Header of one command inside an Appliance.Control.Multiple request: namespace and method only.
 */
public class CommandHeader implements Serializable {
    public String namespace;
    public String method;

    /**
     * The no-argument constructor lets a JSON mapper create the object and then fill it through
     * the setters.
     */
    public CommandHeader() {
    }

    public CommandHeader(String namespace, String method) {
        this.namespace = namespace;
        this.method = method;
    }

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
