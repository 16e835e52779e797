package com.mirafen;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class LockBalanceTest {

    @Test
    public void modeOfASheetWithoutDrawingReleasesTheLockOnce() throws Exception {
        View view = new View();
        // the lock is taken once, so it must be released once (a second release throws)
        assertEquals(0, view.getMode());
        view.setNumber(0, 0, 2);
        assertEquals(2.0, view.getNumber(0, 0), 0);
    }
}
