/*
 * Implements the Logger interface by turning each logging call into an event appended to a
 * caller-supplied queue instead of writing output anywhere. Every public overload passes a null
 * marker and routes by argument shape to one of four helpers (single argument, pair, array, or
 * message with an optional throwable), and all four end in addEvent. Every level check returns
 * true, so nothing is filtered before queuing. This class only adds to the queue and never reads
 * or drains it.
 */
package app.logging;

import log.Logger;
import log.Marker;

import java.util.Queue;

import org.slf4j.event.SubstituteLoggingEvent;
import org.slf4j.helpers.MessageFormatter;

/**
 * Logger which records every call as an event in a queue.
 */
public class QueuedLogger implements Logger {
    /**
     * Stored on every queued event; its name is read once in the constructor and kept in name, so
     * getName never asks the delegate again.
     */
    org.slf4j.helpers.b_2 delegate;
    String name;
    Queue<SubstituteLoggingEvent> eventQueue;

    /**
     * A null delegate fails here with a NullPointerException when getName is called, not later
     * when logging.
     */
    public QueuedLogger(org.slf4j.helpers.b_2 delegate, Queue<SubstituteLoggingEvent> eventQueue) {
        this.delegate = delegate;
        this.name = delegate.getName();
        this.eventQueue = eventQueue;
    }

    /**
     * Builds one event per call, capturing the wall-clock time and the calling thread's name at
     * that moment, plus the level, delegate, cached name, marker, message, arguments and
     * throwable, each passed through its own call on the event.
     */
    private void addEvent(Level level, Marker marker, String msg,
            Object[] args, Throwable throwable) {

        SubstituteLoggingEvent event = new SubstituteLoggingEvent();
        event.j(System.currentTimeMillis());
        event.c(level);
        event.d(delegate);
        event.e(name);
        event.f(marker);
        event.g(msg);
        event.h(Thread.currentThread().getName());
        event.b(args);
        event.i(throwable);

        eventQueue.add(event);
    }

    private void addEventWithPair(Level level, Marker marker, String msg, Object arg1,
            Object arg2) {

        // A Throwable in the second slot becomes the event's throwable instead of an argument:
        // debug("a {}", 5, ex) queues args [5] with ex, while debug("a {} {}", 5, 6) queues [5, 6]
        // and no throwable. A Throwable in the first slot stays an argument.
        if (arg2 instanceof Throwable) {
            addEvent(level, marker, msg, new Object[]{arg1}, (Throwable) arg2);
        } else {
            addEvent(level, marker, msg, new Object[]{arg1, arg2}, null);
        }
    }

    private void addEventWithArray(Level level, Marker marker, String msg, Object[] args) {
        // MessageFormatter.i examines the varargs array; when it returns a Throwable, the event
        // gets that throwable plus the array returned by q(args), otherwise the array is queued
        // exactly as passed.
        Throwable throwable = MessageFormatter.i(args);
        if (throwable != null) {
            addEvent(level, marker, msg, MessageFormatter.q(args), throwable);
        } else {
            addEvent(level, marker, msg, args, null);
        }
    }

    private void addEventWithThrowable(Level level, Marker marker, String msg,
                                       Throwable throwable) {
        // Message-only overloads arrive here with a null throwable, so their events carry null
        // args rather than an empty array.
        addEvent(level, marker, msg, null, throwable);
    }

    /**
     * The argument is wrapped without any Throwable check; a call whose argument has static type
     * Throwable resolves to the (String, Throwable) overload instead.
     */
    private void addEventWithArg(Level level, Marker marker, String msg, Object arg) {
        addEvent(level, marker, msg, new Object[]{arg}, null);
    }

    @Override
    public void info(String msg, Object arg) {
        addEventWithArg(Level.INFO, null, msg, arg);
    }

    @Override
    public void trace(String msg, Object... args) {
        addEventWithArray(Level.TRACE, null, msg, args);
    }

    @Override
    public void info(String msg, Object... args) {
        addEventWithArray(Level.INFO, null, msg, args);
    }

    @Override
    public void debug(String msg) {
        addEventWithThrowable(Level.DEBUG, null, msg, null);
    }

    @Override
    public void error(String msg) {
        addEventWithThrowable(Level.ERROR, null, msg, null);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public boolean isDebugEnabled() {
        return true;
    }

    @Override
    public boolean isErrorEnabled() {
        return true;
    }

    @Override
    public boolean isInfoEnabled() {
        return true;
    }

    @Override
    public boolean isTraceEnabled() {
        return true;
    }

    @Override
    public boolean isWarnEnabled() {
        return true;
    }

    @Override
    public void info(String msg) {
        addEventWithThrowable(Level.INFO, null, msg, null);
    }

    @Override
    public void trace(String msg) {
        addEventWithThrowable(Level.TRACE, null, msg, null);
    }

    @Override
    public void warn(String msg) {
        addEventWithThrowable(Level.WARN, null, msg, null);
    }

    @Override
    public void debug(String msg, Object arg) {
        addEventWithArg(Level.DEBUG, null, msg, arg);
    }

    @Override
    public void error(String msg, Object arg) {
        addEventWithArg(Level.ERROR, null, msg, arg);
    }

    @Override
    public void info(String msg, Object arg1, Object arg2) {
        addEventWithPair(Level.INFO, null, msg, arg1, arg2);
    }

    @Override
    public void trace(String msg, Object arg) {
        addEventWithArg(Level.TRACE, null, msg, arg);
    }

    @Override
    public void warn(String msg, Object arg) {
        addEventWithArg(Level.WARN, null, msg, arg);
    }

    @Override
    public void debug(String msg, Object arg1, Object arg2) {
        addEventWithPair(Level.DEBUG, null, msg, arg1, arg2);
    }

    @Override
    public void error(String msg, Object arg1, Object arg2) {
        addEventWithPair(Level.ERROR, null, msg, arg1, arg2);
    }

    @Override
    public void info(String msg, Throwable throwable) {
        addEventWithThrowable(Level.INFO, null, msg, throwable);
    }

    @Override
    public void trace(String msg, Object arg1, Object arg2) {
        addEventWithPair(Level.TRACE, null, msg, arg1, arg2);
    }

    @Override
    public void warn(String msg, Object arg1, Object arg2) {
        addEventWithPair(Level.WARN, null, msg, arg1, arg2);
    }

    @Override
    public void debug(String msg, Object... args) {
        addEventWithArray(Level.DEBUG, null, msg, args);
    }

    @Override
    public void error(String msg, Object... args) {
        addEventWithArray(Level.ERROR, null, msg, args);
    }

    @Override
    public void trace(String msg, Throwable throwable) {
        addEventWithThrowable(Level.TRACE, null, msg, throwable);
    }

    @Override
    public void warn(String msg, Object... args) {
        addEventWithArray(Level.WARN, null, msg, args);
    }

    @Override
    public void debug(String msg, Throwable throwable) {
        addEventWithThrowable(Level.DEBUG, null, msg, throwable);
    }

    @Override
    public void error(String msg, Throwable throwable) {
        addEventWithThrowable(Level.ERROR, null, msg, throwable);
    }

    @Override
    public void warn(String msg, Throwable throwable) {
        addEventWithThrowable(Level.WARN, null, msg, throwable);
    }

}
