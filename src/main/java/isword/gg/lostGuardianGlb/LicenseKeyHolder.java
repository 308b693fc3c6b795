/*
 * Supplies the key string that ShopBilling passes to BillingHelper, built by joining five literals
 * in order.
 */
package isword.gg.lostGuardianGlb;

public class LicenseKeyHolder {

	static String getPublicKey() {
		StringBuilder sb = new StringBuilder();
		sb.append("YOUR_LICENSE_KEY_PART_1");
		sb.append("YOUR_LICENSE_KEY_PART_2");
		sb.append("YOUR_LICENSE_KEY_PART_3");
		sb.append("YOUR_LICENSE_KEY_PART_4");
		sb.append("YOUR_LICENSE_KEY_PART_5");
		return sb.toString();
	}

}
