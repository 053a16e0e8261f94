/* Stand-in for the Facebook SDK's ShareResult: a share that went out. */
package sharing;

public class ShareResult {
}
