/*
 * Turns a fetched configuration JSON into global application state: plain settings go into static
 * AppParameters fields, and lists go into the shared GenericMagDataHolder singleton. parseJson
 * reads the "params" object first and then runs the section parsers over the "display" object in a
 * fixed order. That order matters. parseOverviewParameters walks AppParameters.OVERVIEW_ENTRIES,
 * which parseAppParameters fills, and it looks up the rubrics and categories loaded just before
 * it. Most list sections clear their holder list before refilling it, so parsing again replaces
 * the earlier data. A missing required key throws JSONException and stops the remaining steps, but
 * fields already written keep their new values.
 */
package com.melvarex.JSONParsers;

import android.graphics.Color;
import android.text.TextUtils;

import com.melvarex.actions.UIActionParser;
import com.melvarex.model.ALaUneEntry;
import com.melvarex.model.AppParameters;
import com.melvarex.model.AssociatedApplication;
import com.melvarex.model.AssociatedApplicationsEntry;
import com.melvarex.model.BannerEntry;
import com.melvarex.model.BannerEntry.BannerImage;
import com.melvarex.model.CatalogEntry;
import com.melvarex.model.CategoryPreviewEntry;
import com.melvarex.model.CorporateAutoConnect;
import com.melvarex.model.CoverBandPlacement;
import com.melvarex.model.HighlightEntry;
import com.melvarex.model.InfoEntry;
import com.melvarex.model.IssueCategory;
import com.melvarex.model.IssueRubric;
import com.melvarex.model.LandingScreenDisplayMode;
import com.melvarex.model.Orientation;
import com.melvarex.model.OverviewEntry;
import com.melvarex.model.OverviewEntry.EntryType;
import com.melvarex.model.PlusSectionCategory;
import com.melvarex.model.PlusSectionCategory.PlusSectionMenuItem;
import com.melvarex.model.PreviewMode;
import com.melvarex.model.ProtectionAlgoType;
import com.melvarex.model.RssFeed;
import com.melvarex.model.RssFeedEntry;
import com.melvarex.model.RubricPreviewEntry;
import com.melvarex.model.RubricShortcutEntry;
import com.melvarex.model.SASBannerEntry;
import com.melvarex.model.SearchMode;
import com.melvarex.model.StoreSubscription.StoreSubscriptionOffer;
import com.melvarex.model.SubscriptionHighlightEntry;
import com.melvarex.model.SubscriptionType;
import com.melvarex.model.TagMode;
import com.melvarex.model.WebLink;
import com.melvarex.model.WebLinksEntry;
import com.melvarex.utils.Utils;
import com.groupemarieclaire.cuisinevinfrance.GenericMagDataHolder;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no state of its own; every result is written into AppParameters static fields or the
 * GenericMagDataHolder shared instance.
 */
public class FetchDataJSONParser
{

	/**
	 * Both "params" and "display" are required objects, since getJSONObject throws JSONException
	 * when either is absent or not an object.
	 */
	public static void parseJson(JSONObject json) throws JSONException
	{
		// Must run before the display parsers, because parseOverviewParameters iterates the
		// OVERVIEW_ENTRIES list set here.
		parseAppParameters(json.getJSONObject("params"));

		JSONObject jsonDisplay = json.getJSONObject("display");

		// Rubrics and categories are loaded before the overview so that getRubricById and
		// getCategoryById can match overview keys against them.
		parseRubricIdsParameters(jsonDisplay);
		parseCategoriesParameters(jsonDisplay);
		parseStoreSubscriptionsParameters(jsonDisplay);
		parseEditorSubscriptionParameters(jsonDisplay);
		parseCorporateParameters(jsonDisplay);
		parseOverviewParameters(jsonDisplay);
		parseRssFeedParameters(jsonDisplay);
		parseMCParameters(jsonDisplay);
		parsePlusSectionParameters(jsonDisplay);
		parseAboutSectionParameters(jsonDisplay);
	}

	/**
	 * Most keys are read with optString, optInt or optLong, so an absent key yields an empty
	 * string, zero, or the stated default rather than an exception; only overviewEntriesOrder is
	 * required.
	 */
	private static void parseAppParameters(JSONObject json) throws JSONException
	{
		AppParameters.FETCH_CONTENT_URL = json.optString("fetchContentsWS");
		AppParameters.FETCH_RUBRIC_LIST_URL = json.optString("fetchContentContainersWS");
		AppParameters.CHECK_CONTENT_UPDATE_URL = json.optString("checkContentUpdatesWS");
		AppParameters.LOGIN_TO_EDITOR_URL = json.optString("loginToEditorWS");
		AppParameters.LOGIN_TO_CORPORATE_URL = json.optString("loginToKioskWS");
		AppParameters.LOGIN_TO_CORPORATE_BY_PROFILE_URL = json.optString("loginToKioskByProfileWS");
		AppParameters.GOOGLE_BILLING_URL = json.optString("purchaseGoogleProductWS");
		AppParameters.GOOGLE_PURCHASE_RESTORE_URL = json.optString("restorePurchasesWS");
		AppParameters.CONTENT_SEARCH_ENGINE_URL = json.optString("fetchSearchContentsWS");
		AppParameters.REGISTER_TO_PUSH_URL = json.optString("pushRegisterWS");
		AppParameters.NOTIFY_SPARE_ACTIVATION_URL = json.optString("spareActivationNotifyWS");
		AppParameters.MONITORING_URL = json.optString("monitoringWS");
		AppParameters.SHARE_APP_URL = json.optString("shareURL");
		AppParameters.FCAD_SERVER_URL = json.optString("fetchAdWS");
		AppParameters.SPLASHSCREEN_BACKGROUND_URL = json.optString("splashscreenBackgroundUrl");
		AppParameters.SPLASHSCREEN_LOGO_URL = json.optString("splashscreenLogoUrl");
		AppParameters.SPLASHSCREEN_SIGNATURE_LOGO_URL = json.optString("splashscreenSignatureUrl");

		String bgColor = json.optString("readerBackgroundColor");
		// A non-empty value must be a format Color.parseColor accepts, such as "#RRGGBB",
		// otherwise it throws IllegalArgumentException, which is not a JSONException; an empty or
		// absent value falls back to white.
		if (!bgColor.isEmpty())
		{
			AppParameters.READER_BACKGROUND_COLOR = Color.parseColor(bgColor);
		} else
		{
			AppParameters.READER_BACKGROUND_COLOR = Color.WHITE;
		}

		// An absent key means enabled, but a present key enables text-to-speech only when its
		// value is 1, so 0 or a non-numeric value turns it off.
		if (json.has("reflowTextToSpeechAvailable"))
		{
			AppParameters.REFLOW_TEXT_TO_SPEECH_AVAILABLE = json.optInt("reflowTextToSpeechAvailable") == 1;
		} else
		{
			AppParameters.REFLOW_TEXT_TO_SPEECH_AVAILABLE = true;
		}

		AppParameters.IS_SIGNATURE_VISIBLE = json.optInt("showSignature") == 1;

		AppParameters.LANDING_SCREEN_URL = json.optString("landingScreenUrl");
		// The default of 1 makes the landing screen skippable when the key is absent; any other
		// number makes it mandatory.
		AppParameters.LANDING_SCREEN_SKIPPABLE = json.optInt("landingScreenSkippable", 1) == 1;
		AppParameters.LANDING_SCREEN_DISPLAY_MODE = LandingScreenDisplayMode.fromString(json
				.optString("landingScreenDisplayMode"));
		AppParameters.MOZZO_STORE_URL = json.optString("mozzoStoreUrl");
		AppParameters.APP_STORE_PAGE_URL = json.optString("appStorePageUrl");
		AppParameters.FEEDBACK_POPUP_ENABLED = json.optInt("feedbackPopupEnabled", 1) == 1;
		// With the default of 3, the feedback popup threshold is three reader uses when the server
		// sends nothing.
		AppParameters.READER_USAGE_COUNT_THRESHOLD = json.optInt("feedbackReaderUsageCountThreshold", 3);
		// Converts seconds to milliseconds: the default 86400 becomes 86,400,000 ms. The
		// multiplication is done in int, so the value is valid only up to 2,147,483 seconds.
		AppParameters.READER_USAGE_MIN_TIME_INTERVAL = json.optInt("feedbackReaderUsageMinTimeInterval", 86400) * 1000;
		AppParameters.PREVIEW_IMAGES_BASE_URL = json.optString("previewImagesDownloadUrl");

		AppParameters.FCAD_INTERSTITIAL_ID = json.optString("fcAdInterstitialId");
		AppParameters.SAS_SITE_ID = json.optInt("sasSiteId");
		AppParameters.SAS_BASE_URL = json.optString("sasBaseUrl");
		AppParameters.SAS_INTERSTITIAL_FORMAT_ID = json.optLong("sasInterstitialFormatId");
		AppParameters.SAS_INTERSTITIAL_PAGE_ID = json.optString("sasInterstitialPageId");
		AppParameters.SAS_INTERSTITIAL_PAGE_COUNT = json.optInt("sasInterstitialPageCounter");
		AppParameters.SAS_HIDDEN_FOR_SUBSCRIBERS = json.optInt("sasHiddenForSubscribers") == 1;
		AppParameters.ATI_SITE_ID = json.optString("atiSiteId");
		AppParameters.ATI_LOG = json.optString("atiLog");
		AppParameters.ATI_LOG_SSL = json.optString("atiLogSSL");

		AppParameters.REFRESH_DATA_FREQ_IN_SECONDS = json.optInt("refreshDataFrequencyInSeconds");
		AppParameters.COVER_BAND_PLACEMENT_STRATEGY = CoverBandPlacement.fromString(json.optString("coverBandPlacement"));
		AppParameters.SEARCH_MODE = SearchMode.fromString(json.optString("searchMode"));
		// Mode is chosen by position in the PreviewMode enum, with ordinal 0 used when the key is
		// absent.
		AppParameters.PREVIEW_MODE = PreviewMode.byOrdinal(json.optInt("previewMode", 0));
		AppParameters.DEFAULT_PREVIEW_DURATION_IN_SECONDS = json.optInt("defaultPreviewDurationInSeconds");

		// The list is recreated on every parse, so an absent or null key leaves it empty rather
		// than keeping the pages from an earlier fetch.
		AppParameters.DEFAULT_PREVIEW_PAGES = new ArrayList<Integer>();
		if (json.has("defaultPreviewPages") && !json.isNull("defaultPreviewPages"))
		{
			JSONArray pageArray = json.optJSONArray("defaultPreviewPages");
			for (int i = 0; i < pageArray.length(); i++)
			{
				// getInt throws JSONException if an element cannot be read as a number.
				AppParameters.DEFAULT_PREVIEW_PAGES.add(pageArray.getInt(i));
			}
		}

		AppParameters.SUBSCRIPTION_USAGE_INFO = json.optString("subscriptionInfos");
		// When the key is absent, "EDITOR" is passed to SubscriptionType.fromString as the
		// redirection target.
		AppParameters.DEFAULT_SUBSCRIPTION_REDIRECTION = SubscriptionType.fromString(json.optString(
				"defaultSubscriptionRedirection", "EDITOR"));

		AppParameters.CLOSE_LOGIN_VIEW_AFTER_SIGN_IN = json.optInt("closeLoginViewAfterSignIn") == 1;
		AppParameters.IS_APPLICATION_A_CORPORATE = json.optInt("corporateApplication") == 1;
		AppParameters.CORPORATE_WEB_LOGIN_INTERCEPTED_URL = json.optString("corporateWebLoginInterceptedUrl");
		AppParameters.IS_CORPORATE_PRIVATE_LIBRARY_ENABLED = json.optInt("corporatePrivateLibrary") == 1;
		AppParameters.CORPORATE_AUTO_CONNECT_STRATEGY = CorporateAutoConnect.fromString(json
				.optString("corporateAutoConnection"));

		AppParameters.IS_APPLICATION_FREE = json.optInt("isFreeApp") == 1;
		AppParameters.IS_TEST_DEVICE = json.optInt("isTestDevice") == 1;
		AppParameters.IS_FREE_DEVICE = json.optInt("isFreeDevice") == 1;
		AppParameters.IS_MOZZO_READER_DEVICE = json.optInt("isReaderDevice") == 1;
		AppParameters.IGNORE_REGISTERED_PURCHASES = json.optInt("ignoreRegisteredPurchases") == 1;
		AppParameters.SUPPORT_SERVICE_EMAIL = json.optString("editorSupportServiceEmail");

		// An absent or non-array value gives a null array, which the count check below turns into
		// an empty list.
		AppParameters.SPARE_APPLIANCE_CODES = new ArrayList<String>();
		JSONArray appCodesJSONArray = json.optJSONArray("spareApplianceCodes");
		final int appCodesCount = appCodesJSONArray == null ? 0 : appCodesJSONArray.length();
		for (int i = 0; i < appCodesCount; i++)
		{
			AppParameters.SPARE_APPLIANCE_CODES.add(appCodesJSONArray.getString(i));
		}

		// Required key: getJSONArray throws if missing. Its order decides the order of overview
		// entries and the index used in their generated identifiers.
		JSONArray overviewEntriesArray = json.getJSONArray("overviewEntriesOrder");
		AppParameters.OVERVIEW_ENTRIES = new ArrayList<String>();
		for (int i = 0; i < overviewEntriesArray.length(); i++)
		{
			AppParameters.OVERVIEW_ENTRIES.add(overviewEntriesArray.getString(i));
		}

		AppParameters.CONSENT_TRACKING_ENABLED = json.optInt("trackingConsentEnabled") == 1;
		AppParameters.CONSENT_FOR_TRACKING = json.optString("consentTrackingText");
		AppParameters.CONSENT_POPUP_TEXT = json.optString("consentPopupText");
		AppParameters.CONSENT_FOR_ANALYTICS = json.optString("consentAnalyticsText");
		AppParameters.CONSENT_FOR_ERROR_REPORTING = json.optString("consentErrorReportingText");

		AppParameters.TAG_MODE = TagMode.fromString(json.optString("tagMode"));
	}

	/**
	 * Clearing first keeps a repeated parse from appending duplicate rubrics to those already
	 * held.
	 */
	private static void parseRubricIdsParameters(JSONObject json) throws JSONException
	{
		GenericMagDataHolder magData = GenericMagDataHolder.getSharedInstance();
		magData.clearIssueRubrics();
		parseRubrics(json, magData);
	}

	private static void parseCategoriesParameters(JSONObject json) throws JSONException
	{
		GenericMagDataHolder magData = GenericMagDataHolder.getSharedInstance();
		magData.clearIssueCategories();
		parseCategories(json, magData);
	}

	/**
	 * Each string in "rubricIds" becomes one IssueRubric; a missing or null key adds nothing,
	 * leaving the holder empty after the clear above.
	 */
	private static void parseRubrics(JSONObject json, GenericMagDataHolder magData) throws JSONException
	{
		if (json.has("rubricIds") && !json.isNull("rubricIds"))
		{
			JSONArray rubricsJsonArray = json.optJSONArray("rubricIds");
			IssueRubric rubric;

			for (int i = 0; i < rubricsJsonArray.length(); i++)
			{
				rubric = new IssueRubric(rubricsJsonArray.getString(i));
				magData.addIssueRubric(rubric);
			}
		}
	}

	/**
	 * Mirrors parseRubrics for "categoryIds": each string becomes one IssueCategory appended to
	 * the holder.
	 */
	private static void parseCategories(JSONObject json, GenericMagDataHolder magData) throws JSONException
	{
		if (json.has("categoryIds") && !json.isNull("categoryIds"))
		{
			JSONArray categoryIdsJsonArray = json.optJSONArray("categoryIds");
			IssueCategory issueCategory;
			for (int i = 0; i < categoryIdsJsonArray.length(); i++)
			{
				issueCategory = new IssueCategory(categoryIdsJsonArray.getString(i));
				magData.addIssueCategory(issueCategory);
			}
		}
	}

	/**
	 * Offers are rebuilt from scratch on each parse; each array element must be an object, or
	 * getJSONObject throws.
	 */
	private static void parseStoreSubscriptionsParameters(JSONObject json) throws JSONException
	{
		GenericMagDataHolder magData = GenericMagDataHolder.getSharedInstance();
		magData.clearStoreSubscriptionsList();

		if (json.has("subscriptions") && !json.isNull("subscriptions"))
		{
			JSONArray subscriptionsJsonArray = json.optJSONArray("subscriptions");

			for (int i = 0; i < subscriptionsJsonArray.length(); i++)
			{
				JSONObject subscriptionJsonObject = subscriptionsJsonArray.getJSONObject(i);
				StoreSubscriptionOffer storeSubscriptionOffer = new StoreSubscriptionOffer();
				storeSubscriptionOffer.fillObjectFromJSON(subscriptionJsonObject);
				// An offer whose periodicity stays null after filling from JSON is dropped instead
				// of being added.
				if (storeSubscriptionOffer.periodicity != null)
				{
					magData.addStoreSubscriptionOffer(storeSubscriptionOffer);
				}
			}
		}
	}

	/**
	 * Mere presence of "editorSubscription" enables the editor subscription; its absence disables
	 * it. Text fields not listed in the object come back as empty strings.
	 */
	private static void parseEditorSubscriptionParameters(JSONObject json) throws JSONException
	{
		if (json.has("editorSubscription"))
		{
			JSONObject jsonEditorObject = json.getJSONObject("editorSubscription");

			AppParameters.EDITOR_SUBSCRIPTION_PAGE_TITLE = jsonEditorObject.optString("title");
			AppParameters.EDITOR_SUBSCRIPTION_PAGE_DESCRIPTION = jsonEditorObject.optString("description");
			AppParameters.EDITOR_SUBSCRIPTION_URL = jsonEditorObject.optString("subscribeToEditorURL");
			AppParameters.EDITOR_PASSWORD_CHANGE_URL = jsonEditorObject.optString("passwordChangeURL");
			AppParameters.EDITOR_WEB_LOGIN_URL = jsonEditorObject.optString("webLoginUrl");
			AppParameters.EDITOR_WEB_LOGIN_BUTTON_TEXT = jsonEditorObject.optString("webLoginButtonText");
			AppParameters.EMPTY_SUBSCRIPTION_MESSAGE = jsonEditorObject.optString("emptySubscriptionMessage");

			AppParameters.EDITOR_SUBSCRIPTION_ENABLED = true;
		} else
		{
			AppParameters.EDITOR_SUBSCRIPTION_ENABLED = false;
		}
	}

	/**
	 * Unlike the editor section, an absent "corporate" key leaves the previous corporate fields
	 * unchanged instead of resetting them.
	 */
	private static void parseCorporateParameters(JSONObject json)
	{
		if (json.has("corporate"))
		{
			JSONObject jsonCorporateObject = json.optJSONObject("corporate");

			AppParameters.CORPORATE_SIGN_IN_PAGE_TITLE = jsonCorporateObject.optString("title");
			AppParameters.CORPORATE_SIGN_IN_PAGE_DESCRIPTION = jsonCorporateObject.optString("description");
			AppParameters.CORPORATE_WEB_LOGIN_URL = jsonCorporateObject.optString("corporateWebLoginUrl");
			AppParameters.CORPORATE_PASSWORD_CHANGE_URL = jsonCorporateObject.optString("passwordChangeURL");
		}
	}

	/**
	 * Requires an "overview" object. For each key in OVERVIEW_ENTRIES, in order, one key can add
	 * up to three entries: a rubric preview if it matches a rubric id, a category preview if it
	 * matches a category id, and a typed entry if "overview" has an object under that key.
	 */
	private static void parseOverviewParameters(JSONObject json) throws JSONException
	{
		GenericMagDataHolder magData = GenericMagDataHolder.getSharedInstance();
		magData.clearOverviewEntries();

		JSONObject jsonOverviewObject = json.getJSONObject("overview");

		for (int i = 0; i < AppParameters.OVERVIEW_ENTRIES.size(); i++)
		{
			String entryKey = AppParameters.OVERVIEW_ENTRIES.get(i);

			// "specific" entry type
			// a rubric as rubricId
			IssueRubric rubric = magData.getRubricById(entryKey);
			// getRubricById returns an object tested with isNil rather than null, so an unknown
			// key just skips this branch.
			if (!rubric.isNil())
			{
				RubricPreviewEntry rubricAsOverviewEntry = new RubricPreviewEntry();
				rubricAsOverviewEntry.entryType = EntryType.RUBRIC_PREVIEW;
				rubricAsOverviewEntry.identifier = rubric.getRubricId();
				magData.addOverviewEntry(rubricAsOverviewEntry);
			}
			// a category as categoryId
			IssueCategory category = magData.getCategoryById(entryKey);
			if (!category.isNil())
			{
				CategoryPreviewEntry categoryAsOverviewEntry = new CategoryPreviewEntry();
				categoryAsOverviewEntry.entryType = EntryType.CATEGORY_PREVIEW;
				categoryAsOverviewEntry.identifier = category.getCategoryId();

				magData.addOverviewEntry(categoryAsOverviewEntry);
			}

			// any other entry type
			if (!jsonOverviewObject.has(entryKey))
			{
				// Keys that match neither a rubric nor a category and have no object in "overview"
				// produce no entry at all.
				continue;
			}

			JSONObject jsonEntryObject = jsonOverviewObject.getJSONObject(entryKey);

			// Every typed entry needs a "type" string; getString throws if it is absent.
			String entryTypeName = jsonEntryObject.getString("type");
			EntryType entryType = getEntryTypeByName(entryTypeName);

			OverviewEntry entry = null;

			// Every case hands its entry to addPropertiesToEntry, which is the step that adds it
			// to the holder. An unrecognized type maps to NONE, reaches default, and is never
			// added.
			switch (entryType)
			{
				case CATALOG:
					CatalogEntry catalogEntry = new CatalogEntry();

					catalogEntry.title = jsonEntryObject.optString("title");
					catalogEntry.color = jsonEntryObject.optString("color");
					catalogEntry.imageUrl = jsonEntryObject.optString("imageURL");

					// Catalog entries require "entriesOrder"; "entriesData" is optional and kept
					// as the raw JSONObject.
					JSONArray orderArray = jsonEntryObject.getJSONArray("entriesOrder");
					catalogEntry.entriesOrder = new ArrayList<String>();
					for (int j = 0; j < orderArray.length(); j++)
					{
						catalogEntry.entriesOrder.add(orderArray.getString(j));
					}

					if (jsonEntryObject.has("entriesData"))
					{
						catalogEntry.entriesData = jsonEntryObject.getJSONObject("entriesData");
					}

					entry = catalogEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);
					break;

				case INFO:
					InfoEntry infoEntry = new InfoEntry();

					infoEntry.description = jsonEntryObject.optString("description");
					// An absent "action" is passed to the action parser as an empty string,
					// whereas highlight and associated apps use getString and fail on a missing
					// action.
					infoEntry.action = UIActionParser.parseUIAction(jsonEntryObject.optString("action"));
					infoEntry.buttonTitle = jsonEntryObject.optString("buttonText");
					infoEntry.backgroundURL = jsonEntryObject.optString("backgroundURL");

					entry = infoEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);
					break;

				case A_LA_UNE:
					ALaUneEntry aLaUneEntry = new ALaUneEntry();

					aLaUneEntry.contentId = jsonEntryObject.getString("contentId");

					entry = aLaUneEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);
					break;

				case ASSOCIATED_APPLICATIONS:
					AssociatedApplicationsEntry associatedApplicationsEntry = new AssociatedApplicationsEntry();

					JSONArray appsEntriesJsonArray = jsonEntryObject.optJSONArray("apps");
					// A missing "apps" array yields an associated applications entry with no apps,
					// which is still added.
					final int appsEntriesCount = appsEntriesJsonArray == null ? 0 : appsEntriesJsonArray.length();
					for (int j = 0; j < appsEntriesCount; j++)
					{
						JSONObject jsonAssociatedApplicationObject = appsEntriesJsonArray.getJSONObject(j);
						AssociatedApplication app = new AssociatedApplication();

						app.label = jsonAssociatedApplicationObject.optString("name");
						app.description = jsonAssociatedApplicationObject.optString("description");
						app.action = UIActionParser.parseUIAction(jsonAssociatedApplicationObject.getString("action"));
						app.iconURL = jsonAssociatedApplicationObject.optString("iconURL");

						associatedApplicationsEntry.addAssociatedApplication(app);
					}

					entry = associatedApplicationsEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);
					break;

				case WEB_LINKS:
					WebLinksEntry webLinksEntry = new WebLinksEntry();

					JSONArray linksEntriesJsonArray = jsonEntryObject.optJSONArray("links");
					final int linksEntriesCount = linksEntriesJsonArray == null ? 0 : linksEntriesJsonArray.length();
					for (int j = 0; j < linksEntriesCount; j++)
					{
						JSONObject jsonAssociatedLinkObject = linksEntriesJsonArray.getJSONObject(j);
						WebLink link = new WebLink();

						link.label = jsonAssociatedLinkObject.optString("name");
						link.iconURL = jsonAssociatedLinkObject.optString("iconURL");
						link.action = UIActionParser.parseUIAction(jsonAssociatedLinkObject.optString("action"));
						// Each link carries its own protection algorithm, parsed from its name; an
						// absent key is passed through as an empty string.
						link.protectionAlgoType = ProtectionAlgoType.parseName(jsonAssociatedLinkObject.optString("protectionAlgorithm"));

						webLinksEntry.addWebLink(link);
					}

					entry = webLinksEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);
					break;

				case RUBRIC_SHORTCUT:
					RubricShortcutEntry rubricShortcutEntry = new RubricShortcutEntry();

					// Shortcut entries read their rubric references from a "links" array of plain
					// strings, not objects.
					JSONArray shortcutsEntriesJsonArray = jsonEntryObject.optJSONArray("links");
					final int shortcutsEntriesCount = shortcutsEntriesJsonArray == null ? 0 : shortcutsEntriesJsonArray.length();
					for (int j = 0; j < shortcutsEntriesCount; j++)
					{
						rubricShortcutEntry.addShortcut(shortcutsEntriesJsonArray.getString(j));
					}

					entry = rubricShortcutEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);
					break;

				case BANNER:
					BannerEntry bannerEntry = new BannerEntry();

					// Scroll period defaults to 0 when absent.
					bannerEntry.autoScrollPeriodInSeconds = jsonEntryObject.optInt("autoScrollPeriodInSeconds");

					JSONArray bannerEntriesJsonArray = jsonEntryObject.optJSONArray("slides");
					final int bannerEntriesCount = bannerEntriesJsonArray == null ? 0 : bannerEntriesJsonArray.length();
					for (int j = 0; j < bannerEntriesCount; j++)
					{
						JSONObject jsonImageEntryObject = bannerEntriesJsonArray.getJSONObject(j);
						BannerImage bannerImageEntry = new BannerImage();

						bannerImageEntry.fillObjectFromJSON(jsonImageEntryObject);

						bannerEntry.addBannerImageEntry(bannerImageEntry);
					}

					entry = bannerEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);
					break;

				case HIGHLIGHT:
					HighlightEntry highlightEntry = new HighlightEntry();

					highlightEntry.buttonTitle = jsonEntryObject.optString("buttonText");
					highlightEntry.action = UIActionParser.parseUIAction(jsonEntryObject.getString("action"));
					highlightEntry.titleColor = jsonEntryObject.optString("titleColor");
					highlightEntry.iconUrl = jsonEntryObject.optString("iconURL");

					highlightEntry.backgroundURL = jsonEntryObject.optString("backgroundURL");
					highlightEntry.backgroundColor = jsonEntryObject.optString("backgroundColor");

					entry = highlightEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);
					// Replaces the generated identifier, such as "highlight_2", with the overview
					// key itself.
					entry.identifier = entryKey;
					break;

				case SUBSCRIPTION_HIGHLIGHT:
					// Subscription highlights carry only the common type, identifier and title
					// fields.
					entry = new SubscriptionHighlightEntry();
					addPropertiesToEntry(entry, jsonEntryObject, i);
					break;

				case SAS_BANNER:
					SASBannerEntry sasBannerEntry = new SASBannerEntry();

					// Both formatId and pageId are required for SAS banners; either missing throws
					// and aborts the rest of the parse.
					sasBannerEntry.formatId = jsonEntryObject.getInt("formatId");
					sasBannerEntry.pageId = jsonEntryObject.getString("pageId");

					entry = sasBannerEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);
					break;

				case RSS_FEED:
					RssFeedEntry rssEntry = new RssFeedEntry();

					rssEntry.protectionAlgoType = ProtectionAlgoType.parseName(jsonEntryObject
							.optString("protectionAlgorithm"));

					rssEntry.articleFreePreviewAvailable = jsonEntryObject.optInt("articlePreviewAvailable") == 1;

					JSONArray feedUrlsJSONArray = jsonEntryObject.optJSONArray("xmlFiles");
					// The list is created only when the new entry has none, so any list the entry
					// already holds is appended to.
					if (rssEntry.feedUrls == null)
					{
						rssEntry.feedUrls = new ArrayList<String>();
					}

					if (feedUrlsJSONArray != null)
					{
						for (int j = 0; j < feedUrlsJSONArray.length(); j++)
						{
							String feedUrl = feedUrlsJSONArray.optString(j);

							// Empty strings in "xmlFiles" are skipped, so the first kept URL is
							// the first non-empty one.
							if (!Utils.isEmptyString(feedUrl))
							{
								rssEntry.feedUrls.add(feedUrl);
							}
						}
					}

					rssEntry.tagName = jsonEntryObject.optString("overrideCategoryWithName");
					// An absent or empty override falls back to "category" as the tag name.
					if (Utils.isEmptyString(rssEntry.tagName))
					{
						rssEntry.tagName = "category";
					}

					rssEntry.orientation = Orientation.parseName(jsonEntryObject.optString("orientation"));

					entry = rssEntry;
					addPropertiesToEntry(entry, jsonEntryObject, i);

					// without any feed URL the generated identifier is kept
					if (!rssEntry.feedUrls.isEmpty())
					{
						// The first feed URL replaces the generated "rss_index" identifier, so two
						// RSS entries with the same first URL share an identifier.
						entry.identifier = rssEntry.feedUrls.get(0);
					}
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Fills the fields common to every typed entry and then appends it to the holder, so callers
	 * must set type-specific fields before calling and may only overwrite identifier afterwards.
	 */
	private static void addPropertiesToEntry(OverviewEntry entry, JSONObject jsonEntryObject, int index)
			throws JSONException
	{
		String entryTypeName = jsonEntryObject.getString("type");
		// The type is derived again from the JSON, so it always matches the switch case that built
		// the entry.
		entry.entryType = getEntryTypeByName(entryTypeName);

		// Builds "type_index" from the raw type name and the position in OVERVIEW_ENTRIES; for
		// example "banner" at index 3 becomes "banner_3". Locale.US keeps the digits ASCII on any
		// device locale.
		entry.identifier = String.format(Locale.US, "%s_%d", entryTypeName, index);
		// Without a "title" key the entry keeps whatever title its constructor set, instead of
		// getting an empty string.
		if (jsonEntryObject.has("title"))
		{
			entry.title = jsonEntryObject.optString("title");
		}

		GenericMagDataHolder.getSharedInstance().addOverviewEntry(entry);
	}

	/**
	 * Matching is exact and case-sensitive; TextUtils.equals also accepts null. Note that
	 * "presentation" maps to INFO, and any unlisted name, including null, gives NONE.
	 */
	private static EntryType getEntryTypeByName(String entryTypeName)
	{
		if (TextUtils.equals(entryTypeName, "aLaUne"))
		{
			return EntryType.A_LA_UNE;
		} else if (TextUtils.equals(entryTypeName, "rubricShortcuts"))
		{
			return EntryType.RUBRIC_SHORTCUT;
		} else if (TextUtils.equals(entryTypeName, "subscriptionHighlight"))
		{
			return EntryType.SUBSCRIPTION_HIGHLIGHT;
		} else if (TextUtils.equals(entryTypeName, "highlight"))
		{
			return EntryType.HIGHLIGHT;
		} else if (TextUtils.equals(entryTypeName, "banner"))
		{
			return EntryType.BANNER;
		} else if (TextUtils.equals(entryTypeName, "associatedApplications"))
		{
			return EntryType.ASSOCIATED_APPLICATIONS;
		} else if (TextUtils.equals(entryTypeName, "sasBanner"))
		{
			return EntryType.SAS_BANNER;
		} else if (TextUtils.equals(entryTypeName, "rss"))
		{
			return EntryType.RSS_FEED;
		} else if (TextUtils.equals(entryTypeName, "webLinks"))
		{
			return EntryType.WEB_LINKS;
		} else if (TextUtils.equals(entryTypeName, "presentation"))
		{
			return EntryType.INFO;
		} else if (TextUtils.equals(entryTypeName, "catalog"))
		{
			return EntryType.CATALOG;
		}

		return EntryType.NONE;
	}

	private static void parseRssFeedParameters(JSONObject json) throws JSONException
	{
		GenericMagDataHolder magDataHolder = GenericMagDataHolder.getSharedInstance();
		magDataHolder.clearRssFeedsList();

		// Chooses one source node by precedence: "rvfRSS" if present, else "mciRSS", else "rss".
		// For example, with both "mciRSS" and "rss" present, only "mciRSS" is read.
		String nodeName = "rvfRSS";
		if (!json.has(nodeName))
		{
			if (!json.has("mciRSS"))
			{
				nodeName = "rss";
			} else
			{
				nodeName = "mciRSS";
			}
		}

		// A chosen node that is absent or null leaves the feed list empty after the clear above.
		if (json.has(nodeName) && !json.isNull(nodeName))
		{
			JSONArray rssJsonArray = json.optJSONArray(nodeName);

			for (int i = 0; i < rssJsonArray.length(); i++)
			{
				JSONObject rssJsonObject = rssJsonArray.getJSONObject(i);
				RssFeed rssFeed = new RssFeed();
				rssFeed.fillObjectFromJSON(rssJsonObject);
				magDataHolder.addRssFeed(rssFeed);
			}
		}
	}

	/**
	 * Both nodes are tried in this order. Each present node clears the protected URL list before
	 * adding its own URL, so when both exist only the "mciSearch" URL remains. If neither exists,
	 * the previous list is kept.
	 */
	private static void parseMCParameters(JSONObject json) throws JSONException
	{
		parseParametersForNodeName(json, "rvfSearch");
		parseParametersForNodeName(json, "mciSearch");
	}

	private static void parseParametersForNodeName(JSONObject json, String nodeName) throws JSONException
	{
		if (json.has(nodeName))
		{
			GenericMagDataHolder magDataHolder = GenericMagDataHolder.getSharedInstance();
			magDataHolder.clearProtectedUrlList();

			JSONObject jsonObject = json.getJSONObject(nodeName);
			// Both "url" and "protectionAlgorithm" are required inside the node; getString throws
			// if either is missing.
			magDataHolder.addProtectedUrl(jsonObject.getString("url"), jsonObject.getString("protectionAlgorithm"));
		}
	}

	private static void parsePlusSectionParameters(JSONObject json) throws JSONException
	{

		GenericMagDataHolder magData = GenericMagDataHolder.getSharedInstance();
		// An absent "more" key gives a zero count, so the category list ends up cleared and empty.
		JSONArray moreArray = json.optJSONArray("more");
		magData.clearPlusSectionCategoryList();

		final int moreCount = moreArray == null ? 0 : moreArray.length();
		for (int i = 0; i < moreCount; i++)
		{

			JSONObject categoryJsonObject = moreArray.getJSONObject(i);
			// Every category needs a "categoryName" and an "entries" array; either missing throws
			// JSONException.
			PlusSectionCategory plusSectionCategory = new PlusSectionCategory(
					categoryJsonObject.getString("categoryName"));

			for (int j = 0; j < categoryJsonObject.getJSONArray("entries").length(); j++)
			{

				JSONObject entryJsonObject = categoryJsonObject.getJSONArray("entries").getJSONObject(j);
				PlusSectionMenuItem plusSectionMenuItem = new PlusSectionMenuItem();

				plusSectionMenuItem.title = entryJsonObject.optString("title");
				plusSectionMenuItem.iconUrl = entryJsonObject.optString("iconURL");
				// Each menu item requires an "action" string, while title and icon default to
				// empty strings.
				plusSectionMenuItem.action = UIActionParser.parseUIAction(entryJsonObject.getString("action"));

				plusSectionCategory.addLink(plusSectionMenuItem);
			}
			magData.addPlusSectionCategory(plusSectionCategory);
		}
	}

	private static void parseAboutSectionParameters(JSONObject jsonDisplay) throws JSONException
	{
		// When "about" is absent, the three about-view fields keep their previous values.
		if (jsonDisplay.has("about"))
		{
			JSONObject aboutJSONObject = jsonDisplay.getJSONObject("about");

			AppParameters.ABOUT_VIEW_LOGO_URL = aboutJSONObject.optString("logoUrl");
			AppParameters.ABOUT_VIEW_DESCRIPTION = aboutJSONObject.optString("description");
			AppParameters.ABOUT_VIEW_SIGNATURE_URL = aboutJSONObject.optString("signatureUrl");
		}
	}

}
