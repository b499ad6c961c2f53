/*
 * Turns a report JSON object into a flat list of FundResultModel label-value rows for display.
 * parseReport picks one of two built-in section configs by paramsId and parses it with the Gson
 * from GsonHelper into ReportParamsListModel. It then walks the sections in config order. Each
 * non-empty field goes through toFundResult, which relabels codes and formats amounts and months.
 * getSectionTitle supplies a heading row before each section that arrives as a JSON array. The
 * class keeps no state.
 */
package com.talnevio.anteater.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.talnevio.anteater.model.FundResultModel;
import com.talnevio.anteater.model.ReportParamsInfoModel;
import com.talnevio.anteater.model.ReportParamsListModel;
import com.talnevio.anteater.model.ReportParamsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportParser {

	/**
	 * Makes one row named by the config entry's name. Keys not handled below keep the raw value.
	 */
	public static FundResultModel toFundResult(ReportParamsInfoModel model, String value) {

		String name = model.name;
		String key = model.key;
		String val = value;

		// Only the codes "1" and "2" are replaced with fixed text. Any other cert_type value
		// passes through unchanged.
		if (key.equals("cert_type")) {
			if (val.equals("1")) {
				val = "身份证";
			} else if (val.equals("2")) {
				val = "护照";
			}
		} else if (key.equals("monthly_corp_income") || key.equals("monthly_cust_income") || key.equals("monthly_total_income") || key.equals("base_number") || key.equals("balance") || key.equals("monthly_company_income") || key.equals("monthly_personal_income")) {
			double number = 0;
			try {
				number = Double.parseDouble(value);
			} catch (Exception e) {

			}
			val = CommonUtils.formatAmount(number / 100) + "元";
		} else if (key.equals("month")) {
			try {
				// Keeps the last two characters as a month number, so a value ending in "07" gives
				// 7 plus the suffix. A value shorter than two characters makes substring throw,
				// and the raw value is kept.
				val = Integer.parseInt(value.substring(value.length() - 2)) + "月";
			} catch (Exception e) {

			}
		}

		return new FundResultModel(name, val);
	}

	/**
	 * Returns a heading row for the known list sections. Any other key, including base_info or
	 * user_info if either arrived as an array, gets a row built from an empty string.
	 */
	public static FundResultModel getSectionTitle(String section_key) {
		FundResultModel result = new FundResultModel("");
		if (section_key.equals("loan_info")) {
			result = new FundResultModel("公积金贷款记录");
		} else if (section_key.equals("accident_insurance")) {
			result = new FundResultModel("工伤保险缴费记录");
		} else if (section_key.equals("medical_insurance")) {
			result = new FundResultModel("医疗保险缴费记录");
		} else if (section_key.equals("endowment_insurance")) {
			result = new FundResultModel("养老保险缴费记录");
		} else if (section_key.equals("unemployment_insurance")) {
			result = new FundResultModel("失业保险缴费记录");
		} else if (section_key.equals("maternity_insurance")) {
			result = new FundResultModel("生育保险缴费记录");
		} else if (section_key.equals("medical_consumption")) {
			result = new FundResultModel("医疗消费记录");
		}

		return result;
	}

	public static List<FundResultModel> parseReport(JSONObject json, String paramsId) {
		List<FundResultModel> listFundResults = new ArrayList<FundResultModel>();

		if (json != null) {
			String fundConfig;
			// Only "1" selects the first config. Every other id selects the second.
			if (paramsId.equals("1")) {
				// 公积金
				fundConfig = "{\"data\":[{\"type\":\"base_info\",\"params\":[{\"key\":\"name\",\"name\":\"\\u59d3\\u540d\"},{\"key\":\"gender\",\"name\":\"\\u6027\\u522b\"},{\"key\":\"cert_type\",\"name\":\"\\u8bc1\\u4ef6\\u7c7b\\u578b\"},{\"key\":\"cert_no\",\"name\":\"\\u8bc1\\u4ef6\\u53f7\\u7801\"},{\"key\":\"cust_no\",\"name\":\"\\u516c\\u79ef\\u91d1\\u8d26\\u53f7\"},{\"key\":\"begin_date\",\"name\":\"\\u5f00\\u6237\\u65e5\\u671f\"},{\"key\":\"pay_status_desc\",\"name\":\"\\u7f34\\u5b58\\u72b6\\u6001\"},{\"key\":\"corp_name\",\"name\":\"\\u5355\\u4f4d\\u540d\\u79f0\"},{\"key\":\"monthly_corp_income\",\"name\":\"\\u5355\\u4f4d\\u7f34\\u5b58\"},{\"key\":\"monthly_cust_income\",\"name\":\"\\u4e2a\\u4eba\\u7f34\\u5b58\"},{\"key\":\"monthly_total_income\",\"name\":\"\\u6708\\u7f34\\u989d\\u5ea6\"},{\"key\":\"base_number\",\"name\":\"\\u57fa\\u6570\"},{\"key\":\"balance\",\"name\":\"\\u516c\\u79ef\\u91d1\\u4f59\\u989d\"},{\"key\":\"last_pay_date\",\"name\":\"\\u6700\\u540e\\u7f34\\u8d39\\u65e5\\u671f\"}]},{\"type\":\"loan_info\",\"params\":[{\"key\":\"name\",\"name\":\"\\u8d37\\u6b3e\\u91d1\\u989d\"},{\"key\":\"loan_interest_percent\",\"name\":\"\\u8d37\\u6b3e\\u5229\\u7387\"},{\"key\":\"start_date\",\"name\":\"\\u8d37\\u6b3e\\u53d1\\u751f\\u65e5\"},{\"key\":\"end_date\",\"name\":\"\\u8d37\\u6b3e\\u7ed3\\u675f\\u65e5\"},{\"key\":\"deduct_day\",\"name\":\"\\u6263\\u6b3e\\u65e5\"},{\"key\":\"loan_account\",\"name\":\"\\u8d37\\u6b3e\\u8d26\\u53f7\"},{\"key\":\"repay_type_desc\",\"name\":\"\\u8fd8\\u6b3e\\u65b9\\u5f0f\"},{\"key\":\"periods\",\"name\":\"\\u501f\\u6b3e\\u671f\\u6570\"},{\"key\":\"remain_periods\",\"name\":\"\\u5269\\u4f59\\u671f\\u6570\"},{\"key\":\"loan_type\",\"name\":\"\\u8d37\\u6b3e\\u7c7b\\u578b\"},{\"key\":\"last_repay_date\",\"name\":\"\\u6700\\u8fd1\\u8fd8\\u6b3e\\u65e5\\u671f\"},{\"key\":\"overdue_capital\",\"name\":\"\\u903e\\u671f\\u672c\\u91d1\"},{\"key\":\"overdue_interest\",\"name\":\"\\u903e\\u671f\\u5229\\u606f\"},{\"key\":\"overdue_days\",\"name\":\"\\u903e\\u671f\\u5929\\u6570\"},{\"key\":\"overdue_penalty\",\"name\":\"\\u903e\\u671f\\u7f5a\\u606f\"}]}]}";
			} else {
				// 社保
				fundConfig = "{\"data\":[{\"type\":\"user_info\",\"params\":[{\"key\":\"name\",\"name\":\"\\u59d3\\u540d\"},{\"key\":\"gender\",\"name\":\"\\u6027\\u522b\"},{\"key\":\"certificate_number\",\"name\":\"\\u8bc1\\u4ef6\\u53f7\\u7801\"},{\"key\":\"company_name\",\"name\":\"\\u5355\\u4f4d\\u540d\\u79f0\"},{\"key\":\"begin_date\",\"name\":\"\\u8d77\\u7f34\\u65e5\"}]},{\"type\":\"accident_insurance\",\"params\":[{\"key\":\"month\",\"name\":\"\\u6708\\u4efd\"},{\"key\":\"month_count\",\"name\":\"\\u6708\\u6570\"},{\"key\":\"company_name\",\"name\":\"\\u516c\\u53f8\\u540d\\u79f0\"},{\"key\":\"base_number\",\"name\":\"\\u7f34\\u8d39\\u57fa\\u6570\"},{\"key\":\"monthly_company_income\",\"name\":\"\\u5355\\u4f4d\\u7f34\\u5b58\"},{\"key\":\"monthly_personal_income\",\"name\":\"\\u4e2a\\u4eba\\u7f34\\u5b58\"},{\"key\":\"type\",\"name\":\"\\u7f34\\u5b58\\u72b6\\u6001\"},{\"key\":\"last_pay_date\",\"name\":\"\\u7f34\\u5b58\\u65e5\\u671f\"}]},{\"type\":\"medical_insurance\",\"params\":[{\"key\":\"month\",\"name\":\"\\u6708\\u4efd\"},{\"key\":\"month_count\",\"name\":\"\\u6708\\u6570\"},{\"key\":\"company_name\",\"name\":\"\\u516c\\u53f8\\u540d\\u79f0\"},{\"key\":\"base_number\",\"name\":\"\\u7f34\\u8d39\\u57fa\\u6570\"},{\"key\":\"monthly_company_income\",\"name\":\"\\u5355\\u4f4d\\u7f34\\u5b58\"},{\"key\":\"monthly_personal_income\",\"name\":\"\\u4e2a\\u4eba\\u7f34\\u5b58\"},{\"key\":\"type\",\"name\":\"\\u7f34\\u5b58\\u72b6\\u6001\"},{\"key\":\"last_pay_date\",\"name\":\"\\u7f34\\u5b58\\u65e5\\u671f\"}]},{\"type\":\"endowment_insurance\",\"params\":[{\"key\":\"month\",\"name\":\"\\u6708\\u4efd\"},{\"key\":\"month_count\",\"name\":\"\\u6708\\u6570\"},{\"key\":\"company_name\",\"name\":\"\\u516c\\u53f8\\u540d\\u79f0\"},{\"key\":\"base_number\",\"name\":\"\\u7f34\\u8d39\\u57fa\\u6570\"},{\"key\":\"monthly_company_income\",\"name\":\"\\u5355\\u4f4d\\u7f34\\u5b58\"},{\"key\":\"monthly_personal_income\",\"name\":\"\\u4e2a\\u4eba\\u7f34\\u5b58\"},{\"key\":\"type\",\"name\":\"\\u7f34\\u5b58\\u72b6\\u6001\"},{\"key\":\"last_pay_date\",\"name\":\"\\u7f34\\u5b58\\u65e5\\u671f\"}]},{\"type\":\"unemployment_insurance\",\"params\":[{\"key\":\"month\",\"name\":\"\\u6708\\u4efd\"},{\"key\":\"month_count\",\"name\":\"\\u6708\\u6570\"},{\"key\":\"company_name\",\"name\":\"\\u516c\\u53f8\\u540d\\u79f0\"},{\"key\":\"base_number\",\"name\":\"\\u7f34\\u8d39\\u57fa\\u6570\"},{\"key\":\"monthly_company_income\",\"name\":\"\\u5355\\u4f4d\\u7f34\\u5b58\"},{\"key\":\"monthly_personal_income\",\"name\":\"\\u4e2a\\u4eba\\u7f34\\u5b58\"},{\"key\":\"type\",\"name\":\"\\u7f34\\u5b58\\u72b6\\u6001\"},{\"key\":\"last_pay_date\",\"name\":\"\\u7f34\\u5b58\\u65e5\\u671f\"}]},{\"type\":\"maternity_insurance\",\"params\":[{\"key\":\"month\",\"name\":\"\\u6708\\u4efd\"},{\"key\":\"month_count\",\"name\":\"\\u6708\\u6570\"},{\"key\":\"company_name\",\"name\":\"\\u516c\\u53f8\\u540d\\u79f0\"},{\"key\":\"base_number\",\"name\":\"\\u7f34\\u8d39\\u57fa\\u6570\"},{\"key\":\"monthly_company_income\",\"name\":\"\\u5355\\u4f4d\\u7f34\\u5b58\"},{\"key\":\"monthly_personal_income\",\"name\":\"\\u4e2a\\u4eba\\u7f34\\u5b58\"},{\"key\":\"type\",\"name\":\"\\u7f34\\u5b58\\u72b6\\u6001\"},{\"key\":\"last_pay_date\",\"name\":\"\\u7f34\\u5b58\\u65e5\\u671f\"}]},{\"type\":\"medical_consumption\",\"params\":[{\"key\":\"balance_date\",\"name\":\"\\u8ba1\\u7b97\\u65e5\\u671f\"},{\"key\":\"medical_institution\",\"name\":\"\\u533b\\u7597\\u673a\\u6784\"},{\"key\":\"personal_account_spending\",\"name\":\"\\u4e2a\\u4eba\\u8d26\\u6237\\u652f\\u51fa\"},{\"key\":\"overall_account_spending\",\"name\":\"\\u7edf\\u7b79\\u8d26\\u6237\\u652f\\u51fa\"},{\"key\":\"total_amount\",\"name\":\"\\u603b\\u989d\"}]}]}";
			}

			// Each config section has a type, which is looked up as a top-level key of the report,
			// and an ordered list of params. Each param pairs a field key with the display name
			// used for its row. Rows follow this list's order, not the order of keys in the
			// report.
			Gson gson = GsonHelper.createGson();
			ReportParamsListModel paramsList = gson.fromJson(fundConfig, ReportParamsListModel.class);

			// Sections are visited in config order, so all rows of an earlier section come before
			// those of a later one.
			for (ReportParamsModel params : paramsList.data) {
				// 若section 的type对应一个json对象
				JSONObject jo = json.optJSONObject(params.type);
				// A section given as an object adds its fields with no heading row.
				if (jo != null) {
					for (ReportParamsInfoModel infoModel : params.params) {
						// optString gives an empty string for a missing key, so absent and empty
						// fields are both skipped by the check below.
						String val = jo.optString(infoModel.key);
						if (!TextUtils.isEmpty(val)) {
							FundResultModel model = toFundResult(infoModel, val);
							listFundResults.add(model);
						}
					}
				}
				// 若section 的type对应多个json对象，只取最后一个
				else {
					// A key that is neither an object nor a non-empty array adds nothing, not even
					// a heading.
					JSONArray ja = json.optJSONArray(params.type);
					if (ja != null && ja.length() > 0) {
						listFundResults.add(getSectionTitle(params.type));

						// Only the last element of the array is shown, and earlier ones are
						// ignored. The element is cast to JSONObject, so the array must hold
						// objects.
						jo = (JSONObject) ja.opt(ja.length() - 1);
						for (ReportParamsInfoModel infoModel : params.params) {
							String val = jo.optString(infoModel.key);
							if (!TextUtils.isEmpty(val)) {
								FundResultModel model = toFundResult(infoModel, val);
								listFundResults.add(model);
							}
						}
					}
				}
			}

		}

		// A null json gives an empty list.
		return listFundResults;

	}
}
