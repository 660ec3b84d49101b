package com.mx.welvilor.abtest;

/**
 * Test group of the language popup: whether a new install is asked for its language.
 */
public enum LanguagePopup implements Strategy {
    SHOW("show"),
    NONE("none");

    private final String strategyName;

    LanguagePopup(String strategyName) {
        this.strategyName = strategyName;
    }

    @Override
    public String strategyName() {
        return strategyName;
    }

    @Override
    public String universalId() {
        return "languagePopup";
    }

    @Override
    public int getWeight() {
        return TestWeights.getUnspecifiedWeight(this);
    }
}
