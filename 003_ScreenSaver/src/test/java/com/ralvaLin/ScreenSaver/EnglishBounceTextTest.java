package com.ralvaLin.ScreenSaver;

// 001's BounceTextTest, run on this edition's TextMain with its English texts
public class EnglishBounceTextTest extends BounceTextTest {

    /**
     * JUnit builds one instance per test, so every test sees these texts.
     */
    public EnglishBounceTextTest() {
        labels = new String[] {"Text 1", "Text 2", "Text 3"};
        forms = new String[] {"About", "BounceText is a screen savers", "Help", "You can input different content"};
    }
}
