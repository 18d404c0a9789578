/*
 * Worker thread that runs one applet call at a time. A caller posts a request by setting state and
 * the argument fields under this object's monitor. The loop in run performs the request, resets
 * state to 0 and notifies the waiting threads. The thread must be started before any call, because
 * only run resets state, and callers otherwise wait forever.
 */
package com.lanbera.quest.agent;

import netscape.javascript.JSObject;

class ScriptCaller extends Thread {

    /**
     * 0 when idle, otherwise STATE_CALL_INT or STATE_CALL_STRING for the pending request.
     */
    int state;
    String functionName;
    int intResult;
    static final int STATE_CALL_INT = 1;
    int intArg;
    boolean flag;
    String stringArg;
    String stringResult;
    static final int STATE_CALL_STRING = 2;
    String callbackName;
    String lastName;
    private final LiveConnectApplet applet;

    ScriptCaller(LiveConnectApplet owner) {
        applet = owner;
        state = 0;
        functionName = null;
        callbackName = null;
        lastName = null;
    }

    public void run() {
        // The loop holds the monitor throughout and gives it up only inside wait(). Callers can
        // therefore post only while the worker is idle, and they block while a call runs.
        synchronized (this) {
            while (true) {
                if (state == STATE_CALL_INT) {
                    try {
                        try {
                            intResult = applet.performIntCall(functionName);
                        } catch (Throwable t) {
                            t.printStackTrace();
                            // A failure yields 0, which looks the same as a real result of 0.
                            intResult = 0;
                        }
                    } finally {
                        state = 0;
                        notifyAll();
                    }
                } else if (state == STATE_CALL_STRING) {
                    try {
                        try {
                            stringResult = applet.performStringCall(
                                    intArg, flag, stringArg);
                            if (callbackName != null) {
                                // Runs on this worker thread before state is reset, so the next
                                // caller waits for the callback too.
                                invokeCallback(stringResult);
                            }
                        } catch (Throwable t) {
                            t.printStackTrace();
                            stringResult = "error";
                        }
                    } finally {
                        state = 0;
                        // Cleared so that a later request without a callback is waited on
                        // synchronously.
                        callbackName = null;
                        notifyAll();
                    }
                } else {
                    try {
                        wait();
                    } catch (InterruptedException ie) {
                    }
                }
            }
        }
    }

    synchronized int callIntFunction(String functionName) {
        awaitIdle();
        state = STATE_CALL_INT;
        this.functionName = functionName;
        notifyAll();
        awaitIdle();
        return intResult;
    }

    synchronized String callStringFunction(
            int intArgument, boolean booleanArgument, String stringArgument,
            String callbackName) {
        awaitIdle();
        state = STATE_CALL_STRING;
        intArg = intArgument;
        flag = booleanArgument;
        stringArg = stringArgument;
        notifyAll();
        // with a callback the result is delivered asynchronously
        if (callbackName != null) {
            // The field is set after notifyAll, but the worker cannot read it yet. This caller
            // keeps the monitor until it returns.
            this.callbackName = callbackName;
            return null;
        }
        awaitIdle();
        return stringResult;
    }

    /**
     * Waits until the worker resets state to 0: before a request, so that it does not overwrite the
     * one before, and after it, for its result. Interrupts are ignored and the wait goes on.
     */
    private void awaitIdle() {
        while (state != 0) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
    }

    private void invokeCallback(String stringResult) {
        // Calls the named script function with the result as its single argument. An exception
        // thrown by that call is caught in run, which stores "error".
        JSObject win = (JSObject) applet.getScriptWindow();
        if (win == null) {
            LiveConnectApplet.getLogger(applet).error("LiveConnect object is not available. Can't callback!");
            return;
        }
        LiveConnectApplet.getLogger(applet).debug("Invoking script method: " + callbackName);
        String[] args = new String[1];
        args[0] = stringResult;
        win.call(callbackName, args);
    }
}
