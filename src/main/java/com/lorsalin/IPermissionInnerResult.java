/*
 * Package-private callback reporting an outcome split into granted and ungranted lists.
 */
package com.lorsalin;

import java.util.List;

interface IPermissionInnerResult {
    void onResult(boolean allGranted, List<String> grantedList, List<String> noGrantedList);
}
