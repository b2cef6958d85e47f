/*
 * Output holder carrying a map into which statistics are put.
 */
package cn.uc.downloadlib.parameter;

import java.util.HashMap;
import java.util.Map;

public class GetAllStat {

	public Map mAllStat = new HashMap<>();
}
