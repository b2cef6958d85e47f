/*
 * Output holder for a version string, filled in by its caller.
 */
package cn.uc.downloadlib.parameter;

public class GetSdkVersion {

	public String mVersion;
}
