/*
 * Unit tests of CC covering five behaviours: a lock whose holds can be unwound and rewound, moving
 * a member to the group that carries a name, text comparison through the weight table, turning
 * numbers into text, and settings that follow the default locale. Each test builds its own CC. The
 * naming test looks a group up by name, so it makes its name unique. The locale test changes the
 * JVM-wide default locale and puts it back in a finally block.
 */
package BI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import org.junit.Test;

public class CCTest {

    static class Member implements KB {
        CC group;
        public CC getGroup() { return group; }
        public void setGroup(CC group) { this.group = group; }
    }

    @Test
    public void unwindReleasesAllHoldsAndRewindRestoresThem() throws InterruptedException {
        // The lock is taken twice here, so it takes two releases to free it; unwindLock drops both
        // at once and returns the count 2, which rewindLock(2) later takes back.
        CC group = new CC();
        group.getLock();
        group.getLock();
        assertEquals(2, group.unwindLock());
        assertFalse(group.hasLock());
        AtomicBoolean got = new AtomicBoolean();
        Thread other = new Thread(() -> { group.getLock(); got.set(true); group.releaseLock(); });
        other.start();
        // join waits at most two seconds, so a lock that was not freed makes the next assertion
        // fail instead of hanging the test.
        other.join(2000);
        assertTrue(got.get()); // another thread can take the lock meanwhile
        group.rewindLock(2);
        group.releaseLock();
        assertTrue(group.hasLock());
        group.releaseLock();
        assertFalse(group.hasLock()); // exactly the holds unwound
    }

    @Test
    public void namingAGroupAfterAnotherMovesTheMemberWithItsHolds() {
        // setName finds an existing group by its name, so the time stamp keeps this name apart
        // from any name set earlier in the same JVM.
        String name = "group-" + System.nanoTime();
        CC first = new CC();
        first.setName(name, null);
        CC second = new CC();
        Member b = new Member();
        second.add(b);
        second.getLock();
        // Naming second after first moves b, together with second's one hold, to first; that hold
        // is released at the end so first is not left locked.
        second.setName(name, b);
        assertSame(first, b.getGroup());
        assertTrue(first.hasLock());
        assertFalse(second.hasLock());
        first.releaseLock();
    }

    @Test
    public void textsCompareByTheWeightTable() {
        CC group = new CC();
        assertSame(WeightTable.getWeightTable(group), WeightTable.getWeightTable(group));
        assertTrue(group.equalsIgnoreCase("Sum(a1)", "SUM(A1)"));
        assertTrue(group.equalsIgnoreCase("\u00e9t\u00e9", "\u00c9T\u00c9"));
        assertFalse(group.equalsIgnoreCase("A1", "A2"));
        // A null text is not equal to anything, so the comparison gives false instead of failing.
        assertFalse(group.equalsIgnoreCase("A", null));
        assertEquals('A', group.getStringParser("a1").m_weights[0]); // parsers weigh alike
    }

    @Test
    public void appendsNumbersWithFifteenDigitsAndTheSeparator() {
        CC group = new CC();
        // 0.1 + 0.2 is 0.30000000000000004 in binary, and fifteen significant digits round it to
        // 0,3 with the ',' given as the separator; 1e15 already takes the exponent form.
        double[] numbers = {0.1 + 0.2, 1.5e20, 1e-10, -123.25, 1e15, 0};
        String[] texts = {"0,3", "1,5E+20", "1E-10", "-123,25", "1E+15", "0"};
        for (int i = 0; i < numbers.length; i++) {
            T_2 text = new T_2();
            group.append(numbers[i], text, ',');
            assertEquals(texts[i], text.toString());
        }
    }

    @Test
    public void localeInfoFollowsTheGroupLocaleOrTheNeutralNotation() {
        Locale saved = Locale.getDefault();
        Locale savedFormat = Locale.getDefault(Locale.Category.FORMAT);
        Locale savedDisplay = Locale.getDefault(Locale.Category.DISPLAY);
        try {
            // Locale.setDefault(Locale) also sets the FORMAT and DISPLAY defaults, so all three
            // are saved, and the finally block restores the plain default first so that it does
            // not overwrite the restored categories.
            Locale.setDefault(Locale.GERMANY);
            CC group = new CC();
            assertEquals(',', group.getBasicLocaleInfo().m_ctDecimalSeparator);
            assertEquals(';', group.getBasicLocaleInfo().m_ctAutoFillSeparator);
            // With this argument the info uses the neutral notation, with '.', whatever the
            // default locale is.
            assertEquals('.', group.getBasicLocaleInfo(0x20000000).m_ctDecimalSeparator);
            Locale.setDefault(Locale.TAIWAN);
            assertEquals(950, new CC().getCodePage()); // the country counts as well
        } finally {
            Locale.setDefault(saved);
            Locale.setDefault(Locale.Category.FORMAT, savedFormat);
            Locale.setDefault(Locale.Category.DISPLAY, savedDisplay);
        }
    }
}
