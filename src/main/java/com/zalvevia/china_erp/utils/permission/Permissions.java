package com.zalvevia.china_erp.utils.permission;

/**
 * 权限 判断 状态
 */

enum Permissions {

    GRANTED, 		// Permission granted by user
	DENIED,  		// Permission denied by user
	/**
	 * The permission is absent from the manifest, which is not the same as a user denial.
	 */
	NOT_FOUND 		// Permission not found in manifest
}
