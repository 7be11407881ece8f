/*
 * Response wrapper that holds only a list of AddressData entries, null until set.
 */
package com.bravovio.wm.client.bean.result;

import java.io.Serializable;
import java.util.List;

public class GetAddress  implements Serializable {
    private static final long serialVersionUID = -3282444950152868673L;
    public List<AddressData> data;
}
