package com.jaltenex;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javafx.application.Platform;

/**
 * Runs test code on the JavaFX thread, and records what is printed.
 */
public final class FxTests {

    private static boolean started;

    private FxTests() {
    }

    /**
     * Starts the JavaFX toolkit once, then runs aCall on its thread and returns its result.
     */
    public static synchronized <T> T fx(Callable<T> aCall) throws Exception {
        if (!started) {
            CountDownLatch oLatch = new CountDownLatch(1);
            Platform.startup(oLatch::countDown);
            Platform.setImplicitExit(false);
            oLatch.await();
            started = true;
        }
        FutureTask<T> oTask = new FutureTask<>(aCall);
        Platform.runLater(oTask);
        return oTask.get(60, TimeUnit.SECONDS);
    }

    /**
     * Waits until aCondition, checked on the JavaFX thread, holds; false after aSeconds.
     */
    public static boolean waitFor(Callable<Boolean> aCondition, int aSeconds) throws Exception {
        long oEnd = System.currentTimeMillis() + aSeconds * 1000L;
        while (System.currentTimeMillis() < oEnd) {
            if (fx(aCondition)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    /**
     * What aRun printed to System.out, which still gets it.
     */
    public static String printedBy(Callable<?> aRun) throws Exception {
        PrintStream oOut = System.out;
        ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
        System.setOut(new PrintStream(oBytes, true) {
            @Override
            public void println(String aLine) {
                super.println(aLine);
                oOut.println(aLine);
            }
        });
        try {
            aRun.call();
        } finally {
            System.setOut(oOut);
        }
        return oBytes.toString();
    }
}
