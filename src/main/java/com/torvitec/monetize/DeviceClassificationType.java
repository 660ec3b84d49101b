package com.torvitec.monetize;

/**
 * Device class from DeviceClassifier. The key suffix picks the class's own variant of a config key
 * ("waitTime" + suffix), and the parameter value goes to ad requests as device_quality.
 */
public enum DeviceClassificationType {
    LOW_END("_low", "low"),
    HIGH_END("", "high");

    private final String keySuffix;
    private final String parameterValue;

    DeviceClassificationType(String keySuffix, String parameterValue) {
        this.keySuffix = keySuffix;
        this.parameterValue = parameterValue;
    }

    public String getKeySuffix() {
        return keySuffix;
    }

    public String getParameterValue() {
        return parameterValue;
    }
}
