package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge;

/** Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: the edge of a title's content a badge is placed against. */
public enum BadgeAnchor {
    CONTENT_TOP,
    CONTENT_RIGHT
}
