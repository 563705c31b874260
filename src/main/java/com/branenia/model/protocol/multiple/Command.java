/*
 * Wraps a payload of any type with a CommandHeader of namespace and method to form one protocol
 * message. Callers either give the namespace and method, or use the one-argument constructor,
 * which picks a "SET" header from the payload's runtime type. The fields are public and also have
 * getters and setters.
 */
package com.branenia.model.protocol.multiple;

import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Toggle;
import com.branenia.model.protocol.control.Trigger;

import java.io.Serializable;

public class Command<T> implements Serializable {

    public CommandHeader header;
    public T payload;

    /**
     * Leaves header and payload null until the setters fill them.
     */
    public Command(){

    }
    public Command(String namespace, String method, T payload ){
        this.header=new CommandHeader(namespace,method);
        this.payload=payload;

    }
    /**
     * Only Toggle, Trigger and Timer payloads are accepted. Any other type, and null (instanceof
     * is false), throws RuntimeException before payload is assigned.
     */
    public Command(T payload){

        if(payload instanceof Toggle){
            this.header=new CommandHeader("Appliance.Control.ToggleX","SET");
        }else if(payload instanceof Trigger){
            this.header=new CommandHeader("Appliance.Control.TriggerX","SET");
        }else if(payload instanceof Timer){
            this.header=new CommandHeader("Appliance.Control.TimerX","SET");
        }else throw new RuntimeException("Command should be Toggle/Trigger/Timer.");

        this.payload=payload;

    }

    public CommandHeader getHeader() {
        return header;
    }

    public void setHeader(CommandHeader header) {
        this.header = header;
    }

    public T getPayload() {
        return payload;
    }

    public void setPayload(T payload) {
        this.payload = payload;
    }
}
