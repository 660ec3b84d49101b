package net.lucode.hackware.magicindicator.abs;

/** Stand-in for MagicIndicator (net.lucode.hackware.magicindicator), which no registry serves: what a MagicIndicator shows. */
public interface IPagerNavigator {
    void onAttachToMagicIndicator();

    void onDetachFromMagicIndicator();

    void notifyDataSetChanged();

    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
