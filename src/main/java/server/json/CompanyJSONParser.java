/*
 * Builds a list of Company objects from a JSON array of company records, copying each field by its
 * key. Text fields use optString, so a missing key leaves that field empty rather than failing the
 * whole parse.
 */
package server.json;

import de.ixrolor.logic.objects.Company;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CompanyJSONParser {

	/**
	 * parse list to {@link Company}s
	 */
	public static ArrayList<Company> getCompanies(JSONArray jsonArray)
			throws JSONException {
		ArrayList<Company> companies = new ArrayList<Company>();

		// A null array gives an empty list, and an empty array gives the same.
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				Company c = new Company();

				c.setAddress(jsonObject.optString("address"));
				c.setCity(jsonObject.optString("city"));
				c.setId(jsonObject.optString("elementID"));
				c.setMail(jsonObject.optString("mail"));
				c.setName(jsonObject.optString("name"));
				c.setPhone(jsonObject.optString("phone"));
				// regionID and subregionID are read as text and then parsed. A value of 7 or "7"
				// both give 7, but a missing or non-numeric value makes parseInt throw
				// NumberFormatException, which is not a JSONException.
				c.setRegionId(Integer.parseInt(jsonObject
						.optString("regionID")));
				c.setSubregionId(Integer.parseInt(jsonObject
						.optString("subregionID")));
				c.setWeb(jsonObject.optString("web"));
				c.setZipcode(jsonObject.optString("zipcode"));
				c.setInfotext1(jsonObject.optString(Company.COMPANY_INFOTEXT1));
				c.setInfotext2(jsonObject.optString(Company.COMPANY_INFOTEXT2));

				companies.add(c);
			}
		}

		return companies;
	}

}
