/*
 * Maps mobile country codes to ISO country codes, and ISO country codes to telephone calling
 * codes, using JSON literals held inside the methods; it also checks whether a fragment is still
 * live. getIsoCodes parses the numeric-keyed table and yields one or more ISO codes.
 * getIsoCodesOrDefault falls back to the device locale's country through getDefaultIsoCode, which
 * accepts that country only if isSupportedCountryCode finds it among the same kind of table's
 * values. All methods are static and share no state. Each call re-parses its own literal, and on a
 * parse failure it logs and returns null, an empty string or false.
 */
package app.login.country;

import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.fragment.app.Fragment;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class CountryCodes {

	/**
	 * True only while the fragment's activity exists, is not finishing or destroyed, and the
	 * fragment is added. A null fragment throws.
	 */
	public static boolean isFragmentActive(Fragment fragment) {
		Activity activity = fragment.getActivity();
		// isDestroyed exists only from API 17 (JELLY_BEAN_MR1). On older devices the short-circuit
		// skips it, and the result rests on isFinishing and isAdded alone.
		return activity != null
			   && !activity.isFinishing()
			   && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !activity.isDestroyed())
			   && fragment.isAdded();
	}

	/**
	 * Returns getIsoCodes' result when it has entries; otherwise it returns a one-element array
	 * holding the locale's country, if that country is supported. When both fail it returns null,
	 * so callers must handle null. Example: 999 is not a key, so getIsoCodes gives null; with a
	 * locale country of "DE", which appears in the table, the result is {"DE"}.
	 */
	public static String[] getIsoCodesOrDefault(int mcc) {
		String[] isoCodes = getIsoCodes(mcc);
		if (isoCodes == null || isoCodes.length == 0) {
			String defaultCode = getDefaultIsoCode();
			if (!TextUtils.isEmpty(defaultCode)) {
				isoCodes = new String[]{defaultCode};
			}
		}
		return isoCodes;
	}

	/**
	 * Returns the calling code as a bare digit string with no plus sign: "DE" gives "49" and "GB"
	 * gives "44". Several ISO codes share a value, so "US" and "CA" both give "1". The lookup is
	 * case-sensitive, so "de" gives "".
	 */
	public static String getCountryCallingCode(String isoCode) {
		try {
			JSONObject countries = new JSONObject("{\"AD\":\"376\",\"AE\":\"971\",\"AF\":\"93\",\"AG\":\"1\",\"AI\":\"1\",\"AL\":\"355\",\"AM\":\"374\",\"AO\":\"244\",\"AR\":\"54\",\"AS\":\"1\",\"AT\":\"43\",\"AU\":\"61\",\"AW\":\"297\",\"AZ\":\"994\",\"BA\":\"387\",\"BB\":\"1\",\"BD\":\"880\",\"BE\":\"32\",\"BF\":\"226\",\"BG\":\"359\",\"BH\":\"973\",\"BI\":\"257\",\"BJ\":\"229\",\"BM\":\"1\",\"BN\":\"673\",\"BO\":\"591\",\"BQ\":\"599\",\"BR\":\"55\",\"BS\":\"1\",\"BT\":\"975\",\"BW\":\"267\",\"BY\":\"375\",\"BZ\":\"501\",\"CA\":\"1\",\"CD\":\"243\",\"CF\":\"236\",\"CG\":\"242\",\"CH\":\"41\",\"CI\":\"225\",\"CK\":\"682\",\"CL\":\"56\",\"CM\":\"237\",\"CN\":\"86\",\"CO\":\"57\",\"CR\":\"506\",\"CU\":\"53\",\"CV\":\"238\",\"CW\":\"599\",\"CY\":\"357\",\"CZ\":\"420\",\"DE\":\"49\",\"DJ\":\"253\",\"DK\":\"45\",\"DM\":\"1\",\"DO\":\"1\",\"DZ\":\"213\",\"EC\":\"593\",\"EE\":\"372\",\"EG\":\"20\",\"EH\":\"212\",\"ER\":\"291\",\"ES\":\"34\",\"ET\":\"251\",\"FI\":\"358\",\"FJ\":\"679\",\"FK\":\"500\",\"FM\":\"691\",\"FO\":\"298\",\"FR\":\"33\",\"GA\":\"241\",\"GB\":\"44\",\"GD\":\"1\",\"GE\":\"995\",\"GF\":\"594\",\"GG\":\"44\",\"GH\":\"233\",\"GI\":\"350\",\"GL\":\"299\",\"GM\":\"220\",\"GN\":\"224\",\"GP\":\"590\",\"GQ\":\"240\",\"GR\":\"30\",\"GT\":\"502\",\"GU\":\"1\",\"GW\":\"245\",\"GY\":\"592\",\"HK\":\"852\",\"HN\":\"504\",\"HR\":\"385\",\"HT\":\"509\",\"HU\":\"36\",\"ID\":\"62\",\"IE\":\"353\",\"IL\":\"972\",\"IM\":\"44\",\"IN\":\"91\",\"IO\":\"246\",\"IQ\":\"964\",\"IR\":\"98\",\"IS\":\"354\",\"IT\":\"39\",\"JE\":\"44\",\"JM\":\"1\",\"JO\":\"962\",\"JP\":\"81\",\"KE\":\"254\",\"KG\":\"996\",\"KH\":\"855\",\"KI\":\"686\",\"KM\":\"269\",\"KN\":\"1\",\"KP\":\"850\",\"KR\":\"82\",\"KW\":\"965\",\"KY\":\"1\",\"KZ\":\"7\",\"LA\":\"856\",\"LB\":\"961\",\"LC\":\"1\",\"LI\":\"423\",\"LK\":\"94\",\"LR\":\"231\",\"LS\":\"266\",\"LT\":\"370\",\"LU\":\"352\",\"LV\":\"371\",\"LY\":\"218\",\"MA\":\"212\",\"MC\":\"377\",\"MD\":\"373\",\"ME\":\"382\",\"MG\":\"261\",\"MH\":\"692\",\"MK\":\"389\",\"ML\":\"223\",\"MM\":\"95\",\"MN\":\"976\",\"MO\":\"853\",\"MP\":\"1\",\"MQ\":\"596\",\"MR\":\"222\",\"MS\":\"1\",\"MT\":\"356\",\"MU\":\"230\",\"MV\":\"960\",\"MW\":\"265\",\"MX\":\"52\",\"MY\":\"60\",\"MZ\":\"258\",\"NA\":\"264\",\"NC\":\"687\",\"NE\":\"227\",\"NF\":\"672\",\"NG\":\"234\",\"NI\":\"505\",\"NL\":\"31\",\"NO\":\"47\",\"NP\":\"977\",\"NR\":\"674\",\"NU\":\"683\",\"NZ\":\"64\",\"OM\":\"968\",\"PA\":\"507\",\"PE\":\"51\",\"PF\":\"689\",\"PG\":\"675\",\"PH\":\"63\",\"PK\":\"92\",\"PL\":\"48\",\"PM\":\"508\",\"PR\":\"1\",\"PS\":\"970\",\"PT\":\"351\",\"PW\":\"680\",\"PY\":\"595\",\"QA\":\"974\",\"RE\":\"262\",\"RO\":\"40\",\"RS\":\"381\",\"RU\":\"7\",\"RW\":\"250\",\"SA\":\"966\",\"SB\":\"677\",\"SC\":\"248\",\"SD\":\"249\",\"SE\":\"46\",\"SG\":\"65\",\"SH\":\"290\",\"SI\":\"386\",\"SK\":\"421\",\"SL\":\"232\",\"SM\":\"378\",\"SN\":\"221\",\"SO\":\"252\",\"SR\":\"597\",\"SS\":\"211\",\"ST\":\"239\",\"SV\":\"503\",\"SX\":\"1\",\"SY\":\"963\",\"SZ\":\"268\",\"TC\":\"1\",\"TD\":\"235\",\"TG\":\"228\",\"TH\":\"66\",\"TJ\":\"992\",\"TK\":\"690\",\"TL\":\"670\",\"TM\":\"993\",\"TN\":\"216\",\"TO\":\"676\",\"TR\":\"90\",\"TT\":\"1\",\"TV\":\"688\",\"TW\":\"886\",\"TZ\":\"255\",\"UA\":\"380\",\"UG\":\"256\",\"US\":\"1\",\"UY\":\"598\",\"UZ\":\"998\",\"VC\":\"1\",\"VE\":\"58\",\"VG\":\"1\",\"VI\":\"1\",\"VN\":\"84\",\"VU\":\"678\",\"WF\":\"681\",\"WS\":\"685\",\"XK\":\"383\",\"YE\":\"967\",\"YT\":\"262\",\"ZA\":\"27\",\"ZM\":\"260\",\"ZW\":\"263\"}");
			// A code absent from the table makes optString return "". The catch below also returns
			// "", so callers cannot tell an unknown code from a parse failure.
			return countries.optString(isoCode);
		} catch (Exception e) {
			Log.w("Login", "getCountryCode exception", e);
			return "";
		}
	}

	/**
	 * Checks whether a two-letter code appears as any value in the mobile-code table. Any other
	 * length, including null and "", returns false without parsing. The match is case-sensitive
	 * because every entry is upper case.
	 */
	public static boolean isSupportedCountryCode(String countryCode) {
		if (countryCode != null && countryCode.length() == 2) {
			try {
				JSONObject countries = new JSONObject("{\"213\":\"AD\",\"424\":\"AE\",\"412\":\"AF\",\"344\":\"AG\",\"365\":\"AI\",\"276\":\"AL\",\"283\":\"AM\",\"631\":\"AO\",\"722\":\"AR\",\"544\":\"AS\",\"232\":\"AT\",\"363\":\"AW\",\"400\":\"AZ\",\"218\":\"BA\",\"342\":\"BB\",\"470\":\"BD\",\"206\":\"BE\",\"613\":\"BF\",\"284\":\"BG\",\"426\":\"BH\",\"642\":\"BI\",\"616\":\"BJ\",\"350\":\"BM\",\"528\":\"BN\",\"736\":\"BO\",\"724\":\"BR\",\"364\":\"BS\",\"402\":\"BT\",\"652\":\"BW\",\"257\":\"BY\",\"702\":\"BZ\",\"302\":\"CA\",\"630\":\"CD\",\"623\":\"CF\",\"629\":\"CG\",\"228\":\"CH\",\"612\":\"CI\",\"548\":\"CK\",\"730\":\"CL\",\"624\":\"CM\",\"460\":\"CN\",\"732\":\"CO\",\"712\":\"CR\",\"368\":\"CU\",\"625\":\"CV\",\"280\":\"CY\",\"230\":\"CZ\",\"262\":\"DE\",\"638\":\"DJ\",\"238\":\"DK\",\"366\":\"DM\",\"370\":\"DO\",\"603\":\"DZ\",\"740\":\"EC\",\"248\":\"EE\",\"602\":\"EG\",\"657\":\"ER\",\"214\":\"ES\",\"636\":\"ET\",\"244\":\"FI\",\"542\":\"FJ\",\"750\":\"FK\",\"550\":\"FM\",\"288\":\"FO\",\"208\":\"FR\",\"628\":\"GA\",\"235\":\"GB\",\"352\":\"GD\",\"282\":\"GE\",\"742\":\"GF\",\"620\":\"GH\",\"266\":\"GI\",\"290\":\"GL\",\"607\":\"GM\",\"611\":\"GN\",\"627\":\"GQ\",\"202\":\"GR\",\"704\":\"GT\",\"632\":\"GW\",\"738\":\"GY\",\"454\":\"HK\",\"708\":\"HN\",\"219\":\"HR\",\"372\":\"HT\",\"216\":\"HU\",\"510\":\"ID\",\"272\":\"IE\",\"404\":\"IN\",\"405\":\"IN\",\"995\":\"IO\",\"418\":\"IQ\",\"432\":\"IR\",\"274\":\"IS\",\"222\":\"IT\",\"338\":\"JM\",\"416\":\"JO\",\"440\":\"JP\",\"441\":\"JP\",\"639\":\"KE\",\"437\":\"KG\",\"456\":\"KH\",\"545\":\"KI\",\"654\":\"KM\",\"356\":\"KN\",\"467\":\"KP\",\"450\":\"KR\",\"419\":\"KW\",\"346\":\"KY\",\"401\":\"KZ\",\"457\":\"LA\",\"415\":\"LB\",\"358\":\"LC\",\"295\":\"LI\",\"413\":\"LK\",\"618\":\"LR\",\"651\":\"LS\",\"246\":\"LT\",\"270\":\"LU\",\"247\":\"LV\",\"606\":\"LY\",\"212\":\"MC\",\"259\":\"MD\",\"297\":\"ME\",\"646\":\"MG\",\"551\":\"MH\",\"294\":\"MK\",\"610\":\"ML\",\"414\":\"MM\",\"428\":\"MN\",\"455\":\"MO\",\"609\":\"MR\",\"354\":\"MS\",\"278\":\"MT\",\"617\":\"MU\",\"472\":\"MV\",\"650\":\"MW\",\"334\":\"MX\",\"502\":\"MY\",\"643\":\"MZ\",\"649\":\"NA\",\"546\":\"NC\",\"614\":\"NE\",\"621\":\"NG\",\"710\":\"NI\",\"204\":\"NL\",\"242\":\"NO\",\"429\":\"NP\",\"536\":\"NR\",\"555\":\"NU\",\"530\":\"NZ\",\"422\":\"OM\",\"714\":\"PA\",\"716\":\"PE\",\"547\":\"PF\",\"537\":\"PG\",\"515\":\"PH\",\"410\":\"PK\",\"260\":\"PL\",\"308\":\"PM\",\"330\":\"PR\",\"268\":\"PT\",\"552\":\"PW\",\"744\":\"PY\",\"427\":\"QA\",\"226\":\"RO\",\"220\":\"RS\",\"250\":\"RU\",\"635\":\"RW\",\"420\":\"SA\",\"540\":\"SB\",\"633\":\"SC\",\"634\":\"SD\",\"240\":\"SE\",\"525\":\"SG\",\"658\":\"SH\",\"293\":\"SI\",\"231\":\"SK\",\"619\":\"SL\",\"292\":\"SM\",\"608\":\"SN\",\"637\":\"SO\",\"746\":\"SR\",\"659\":\"SS\",\"626\":\"ST\",\"706\":\"SV\",\"417\":\"SY\",\"653\":\"SZ\",\"376\":\"TC\",\"622\":\"TD\",\"615\":\"TG\",\"520\":\"TH\",\"436\":\"TJ\",\"554\":\"TK\",\"514\":\"TL\",\"438\":\"TM\",\"605\":\"TN\",\"539\":\"TO\",\"286\":\"TR\",\"374\":\"TT\",\"553\":\"TV\",\"466\":\"TW\",\"640\":\"TZ\",\"255\":\"UA\",\"641\":\"UG\",\"312\":\"US\",\"313\":\"US\",\"314\":\"US\",\"315\":\"US\",\"316\":\"US\",\"748\":\"UY\",\"434\":\"UZ\",\"360\":\"VC\",\"734\":\"VE\",\"348\":\"VG\",\"332\":\"VI\",\"452\":\"VN\",\"541\":\"VU\",\"543\":\"WF\",\"549\":\"WS\",\"221\":\"XK\",\"421\":\"YE\",\"655\":\"ZA\",\"645\":\"ZM\",\"648\":\"ZW\",\"505\":[\"AU\",\"NF\"],\"362\":[\"CW\",\"BQ\",\"SX\"],\"604\":[\"MA\",\"EH\"],\"234\":[\"GB\",\"GG\",\"IM\",\"JE\"],\"340\":[\"GP\",\"MQ\"],\"310\":[\"US\",\"GU\",\"MP\"],\"311\":[\"US\",\"GU\"],\"425\":[\"IL\",\"PS\"],\"647\":[\"RE\",\"YT\"]}");
				// The table maps numbers to countries, so finding a country means scanning every
				// key's value; the first match returns true.
				for (Iterator<String> iter = countries.keys(); iter.hasNext(); ) {
					// For keys whose value is an array, optString returns the array's JSON text,
					// such as ["AU","NF"]. That lets contains find "NF" even though it appears
					// only inside a list, because the substring test runs on the whole text.
					String countryList = countries.optString(iter.next());
					if (countryList != null && countryList.contains(countryCode)) {
						return true;
					}
				}
			} catch (Exception e) {
				// A parse failure is logged and falls through to false.
				Log.w("Login", "isSupportedCountryCodeIso exception", e);
			}
		}
		return false;
	}

	/**
	 * Returns every ISO code listed for the number, in table order, or null when the number is not
	 * a key or parsing fails; it never returns an empty array. Example: 505 holds an array, giving
	 * {"AU","NF"}; 262 holds a single string, giving {"DE"}; 100 is absent, giving null.
	 */
	public static String[] getIsoCodes(int mcc) {
		String[] codes = null;
		// Each value is either one code or an array of codes. This literal is separate from the
		// one in isSupportedCountryCode, so editing one has no effect on the other.
		String countries = "{\"213\":\"AD\",\"424\":\"AE\",\"412\":\"AF\",\"344\":\"AG\",\"365\":\"AI\",\"276\":\"AL\",\"283\":\"AM\",\"631\":\"AO\",\"722\":\"AR\",\"544\":\"AS\",\"232\":\"AT\",\"363\":\"AW\",\"400\":\"AZ\",\"218\":\"BA\",\"342\":\"BB\",\"470\":\"BD\",\"206\":\"BE\",\"613\":\"BF\",\"284\":\"BG\",\"426\":\"BH\",\"642\":\"BI\",\"616\":\"BJ\",\"350\":\"BM\",\"528\":\"BN\",\"736\":\"BO\",\"724\":\"BR\",\"364\":\"BS\",\"402\":\"BT\",\"652\":\"BW\",\"257\":\"BY\",\"702\":\"BZ\",\"302\":\"CA\",\"630\":\"CD\",\"623\":\"CF\",\"629\":\"CG\",\"228\":\"CH\",\"612\":\"CI\",\"548\":\"CK\",\"730\":\"CL\",\"624\":\"CM\",\"460\":\"CN\",\"732\":\"CO\",\"712\":\"CR\",\"368\":\"CU\",\"625\":\"CV\",\"280\":\"CY\",\"230\":\"CZ\",\"262\":\"DE\",\"638\":\"DJ\",\"238\":\"DK\",\"366\":\"DM\",\"370\":\"DO\",\"603\":\"DZ\",\"740\":\"EC\",\"248\":\"EE\",\"602\":\"EG\",\"657\":\"ER\",\"214\":\"ES\",\"636\":\"ET\",\"244\":\"FI\",\"542\":\"FJ\",\"750\":\"FK\",\"550\":\"FM\",\"288\":\"FO\",\"208\":\"FR\",\"628\":\"GA\",\"235\":\"GB\",\"352\":\"GD\",\"282\":\"GE\",\"742\":\"GF\",\"620\":\"GH\",\"266\":\"GI\",\"290\":\"GL\",\"607\":\"GM\",\"611\":\"GN\",\"627\":\"GQ\",\"202\":\"GR\",\"704\":\"GT\",\"632\":\"GW\",\"738\":\"GY\",\"454\":\"HK\",\"708\":\"HN\",\"219\":\"HR\",\"372\":\"HT\",\"216\":\"HU\",\"510\":\"ID\",\"272\":\"IE\",\"404\":\"IN\",\"405\":\"IN\",\"995\":\"IO\",\"418\":\"IQ\",\"432\":\"IR\",\"274\":\"IS\",\"222\":\"IT\",\"338\":\"JM\",\"416\":\"JO\",\"440\":\"JP\",\"441\":\"JP\",\"639\":\"KE\",\"437\":\"KG\",\"456\":\"KH\",\"545\":\"KI\",\"654\":\"KM\",\"356\":\"KN\",\"467\":\"KP\",\"450\":\"KR\",\"419\":\"KW\",\"346\":\"KY\",\"401\":\"KZ\",\"457\":\"LA\",\"415\":\"LB\",\"358\":\"LC\",\"295\":\"LI\",\"413\":\"LK\",\"618\":\"LR\",\"651\":\"LS\",\"246\":\"LT\",\"270\":\"LU\",\"247\":\"LV\",\"606\":\"LY\",\"212\":\"MC\",\"259\":\"MD\",\"297\":\"ME\",\"646\":\"MG\",\"551\":\"MH\",\"294\":\"MK\",\"610\":\"ML\",\"414\":\"MM\",\"428\":\"MN\",\"455\":\"MO\",\"609\":\"MR\",\"354\":\"MS\",\"278\":\"MT\",\"617\":\"MU\",\"472\":\"MV\",\"650\":\"MW\",\"334\":\"MX\",\"502\":\"MY\",\"643\":\"MZ\",\"649\":\"NA\",\"546\":\"NC\",\"614\":\"NE\",\"621\":\"NG\",\"710\":\"NI\",\"204\":\"NL\",\"242\":\"NO\",\"429\":\"NP\",\"536\":\"NR\",\"555\":\"NU\",\"530\":\"NZ\",\"422\":\"OM\",\"714\":\"PA\",\"716\":\"PE\",\"547\":\"PF\",\"537\":\"PG\",\"515\":\"PH\",\"410\":\"PK\",\"260\":\"PL\",\"308\":\"PM\",\"330\":\"PR\",\"268\":\"PT\",\"552\":\"PW\",\"744\":\"PY\",\"427\":\"QA\",\"226\":\"RO\",\"220\":\"RS\",\"250\":\"RU\",\"635\":\"RW\",\"420\":\"SA\",\"540\":\"SB\",\"633\":\"SC\",\"634\":\"SD\",\"240\":\"SE\",\"525\":\"SG\",\"658\":\"SH\",\"293\":\"SI\",\"231\":\"SK\",\"619\":\"SL\",\"292\":\"SM\",\"608\":\"SN\",\"637\":\"SO\",\"746\":\"SR\",\"659\":\"SS\",\"626\":\"ST\",\"706\":\"SV\",\"417\":\"SY\",\"653\":\"SZ\",\"376\":\"TC\",\"622\":\"TD\",\"615\":\"TG\",\"520\":\"TH\",\"436\":\"TJ\",\"554\":\"TK\",\"514\":\"TL\",\"438\":\"TM\",\"605\":\"TN\",\"539\":\"TO\",\"286\":\"TR\",\"374\":\"TT\",\"553\":\"TV\",\"466\":\"TW\",\"640\":\"TZ\",\"255\":\"UA\",\"641\":\"UG\",\"312\":\"US\",\"313\":\"US\",\"314\":\"US\",\"315\":\"US\",\"316\":\"US\",\"748\":\"UY\",\"434\":\"UZ\",\"360\":\"VC\",\"734\":\"VE\",\"348\":\"VG\",\"332\":\"VI\",\"452\":\"VN\",\"541\":\"VU\",\"543\":\"WF\",\"549\":\"WS\",\"221\":\"XK\",\"421\":\"YE\",\"655\":\"ZA\",\"645\":\"ZM\",\"648\":\"ZW\",\"505\":[\"AU\",\"NF\"],\"362\":[\"CW\",\"BQ\",\"SX\"],\"604\":[\"MA\",\"EH\"],\"234\":[\"GB\",\"GG\",\"IM\",\"JE\"],\"340\":[\"GP\",\"MQ\"],\"310\":[\"US\",\"GU\",\"MP\"],\"311\":[\"US\",\"GU\"],\"425\":[\"IL\",\"PS\"],\"647\":[\"RE\",\"YT\"]}";
		try {
			JSONObject countryObj = new JSONObject(countries);
			// Keys are numbers written as strings, so the int must be converted before lookup; a
			// negative mcc becomes a string such as "-5", which matches no key.
			String sCode = String.valueOf(mcc);
			// optJSONArray returns null for single-string values, which routes them to the else
			// branch.
			JSONArray arr = countryObj.optJSONArray(sCode);
			if (arr != null && arr.length() > 0) {
				codes = new String[arr.length()];
				for (int i = 0; i < arr.length(); i++) {
					codes[i] = arr.optString(i);
				}
			} else {
				// A missing key makes optString return "", which TextUtils.isEmpty rejects, so
				// codes stays null.
				String isoCode = countryObj.optString(sCode);
				if (!TextUtils.isEmpty(isoCode)) {
					codes = new String[]{isoCode};
				}
			}
		} catch (Exception e) {
			Log.w("Login", "getCountryCodeIso exception", e);
		}
		return codes;
	}

	/**
	 * Returns the default locale's country code only if isSupportedCountryCode accepts it, and
	 * null otherwise. A locale with no country gives "", which fails the length check and so
	 * yields null. The locale is read on every call, so the next call sees any locale change.
	 */
	public static String getDefaultIsoCode() {
		String code = Locale.getDefault().getCountry();
		if (isSupportedCountryCode(code)) {
			return code;
		}
		return null;
	}

}
