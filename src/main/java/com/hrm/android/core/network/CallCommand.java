/*
 * Holds a command name and its parameter map with no setters. The map is kept by reference, so a
 * change to it before invoke changes what the command sees.
 */
package com.hrm.android.core.network;

import java.util.Map;

/**
 * Names a REST command and carries its parameters. AsyncRestCaller resolves the name through the
 * RestCommandFactory; the params map goes unchanged to RestCommand.createRestUrl and may be null.
 */
public class CallCommand {

    private String commandName;
    private Map<String, Object> params;

    public CallCommand(String commandName, Map<String, Object> params) {
        this.commandName = commandName;
        this.params = params;
    }

    public String getCommandName() {
        return commandName;
    }

    public Map<String, Object> getParams() {
        return params;
    }
}
