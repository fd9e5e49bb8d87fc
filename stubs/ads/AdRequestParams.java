// Stand-in for the ad service: nothing goes to a network and no ad is drawn.
package ads;

public class AdRequestParams {
    public static class Builder {
        public AdRequestParams build() {
            return new AdRequestParams();
        }
    }
}
