/*
 * Reuses a_2 unchanged under this package path, adding no members.
 */
package tosee.tocoding.com.en.wxapi;

import com.privarex.a.a.a_2;

public class WXPayEntryActivity extends a_2 {

}
