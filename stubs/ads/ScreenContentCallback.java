// Stand-in for the ad service: nothing goes to a network and no ad is drawn.
package ads;

public interface ScreenContentCallback {
    void onShown();

    void onDismissed();

    void onFailedToShow(AdShowError error);

    void onImpression();

    void onClicked();
}
