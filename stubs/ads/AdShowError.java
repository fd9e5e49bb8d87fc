// Stand-in for the ad service: nothing goes to a network and no ad is drawn.
package ads;

public class AdShowError {
}
