/*
 * Maps this module's layout resources to their binding classes for the data binding runtime, and
 * answers reverse lookups by tag string and by binding-variable id. A layout resource id is first
 * turned into a small local index through INTERNAL_LAYOUT_ID_LOOKUP. getDataBinder then switches
 * on that index, checks the root view's tag against the expected "layout/<name>_0" string and
 * constructs the matching binding. getLayoutId goes the other way, from tag string to resource id
 * through InnerLayoutIdLookup, while convertBrIdToString reads variable names from InnerBrLookup.
 * All tables are filled once in static initializers and only read by the code shown, so the index
 * constants, the switch cases and both tag tables must list the same layouts in step.
 */
package com.jalrono.jalrono_payment_lib;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import databinding.ActivityEmiBankListingBinding;
import databinding.ActivityEmiOptionsBinding;
import databinding.ActivityPaymentOptionBinding;
import databinding.DialogJalronoMoneyBurnDetailBinding;
import databinding.DialogLazyPayDetailBinding;
import databinding.DialogLinkWalletBinding;
import databinding.FragmentCredPaymentBinding;
import databinding.FragmentEmiBinding;
import databinding.FragmentEmiBankListingBinding;
import databinding.FragmentEmiDisclaimerSheetBinding;
import databinding.FragmentEmiOptionPromptBinding;
import databinding.FragmentEmiOptionsBinding;
import databinding.FragmentNativeAppsBinding;
import databinding.FragmentOptionCardBinding;
import databinding.FragmentOptionLazypayBinding;
import databinding.FragmentOptionNetBankingBinding;
import databinding.FragmentOptionUpiBinding;
import databinding.FragmentOptionWalletBinding;
import databinding.FragmentOriginalPaymentOptionBinding;
import databinding.FragmentPayLaterContainerBinding;
import databinding.FragmentPaymentFailedInfoBinding;
import databinding.FragmentPaymentOptionRecommendationBinding;
import databinding.FragmentPaymentOptionsBinding;
import databinding.FragmentSearchNetBankingBinding;
import databinding.FragmentSelectBoardingStationBinding;
import databinding.FragmentSimplBinding;
import databinding.FragmentUpiOptionsBinding;
import databinding.FragmentUpiRecommendedBinding;
import databinding.FragmentUpiWebCollectBinding;
import databinding.FragmentZestMoneyBinding;
import databinding.ItemBankEmiTermBinding;
import databinding.ItemBankLogoBinding;
import databinding.ItemCardEmiTermBinding;
import databinding.ItemEmiBankBinding;
import databinding.ItemEmiTermsHeaderBinding;
import databinding.ItemRecommendedTagBinding;
import databinding.ItemUpiOptionBinding;
import databinding.LayoutAddNewUpiVerticalBinding;
import databinding.LayoutCardEmiTermSectionBinding;
import databinding.LayoutCardOptionBinding;
import databinding.LayoutEmiAddCardBinding;
import databinding.LayoutEmiBankSearchBinding;
import databinding.LayoutEmiCardErrorBinding;
import databinding.LayoutEmiDisclaimerBinding;
import databinding.LayoutEmiOptionBinding;
import databinding.LayoutEmiOptionsBinding;
import databinding.LayoutEmiSavedCardBinding;
import databinding.LayoutEmiSupportedBanksBinding;
import databinding.LayoutManualUpiBinding;
import databinding.LayoutNativePaymentAppBinding;
import databinding.LayoutPaymentAmountInfoBinding;
import databinding.LayoutPaymentOptionTagBinding;
import databinding.LayoutPaymentSessionTimerBinding;
import databinding.LayoutSavedVpaVerticalBinding;
import databinding.LayoutUpiAppVerticalBinding;
import databinding.LayoutUpiOptionBinding;
import databinding.RowCardOfferBinding;
import databinding.RowNetBankingBinding;
import databinding.RowPaymentOfferBinding;
import databinding.RowSavedCardPaymentBinding;
import databinding.RowSearchNetBankingBinding;
import databinding.RowWalletBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Each lookup method answers only for layouts listed in this class, and a null or 0 result tells
 * the caller that the layout or id is not known here. collectDependencies names the other mappers
 * that can answer for those. The class holds no instance state and all tables are static, so every
 * instance answers the same way.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
    /**
     * Local indices run from 1 to 62 with no gaps or repeats, and none may be 0.
     * SparseIntArray.get returns 0 for a missing key, and getDataBinder treats any value not above
     * 0 as an unknown layout. Each constant is used once in the static block below and once as a
     * switch case.
     */
    private static final int LAYOUT_ACTIVITYEMIBANKLISTING = 1;
    private static final int LAYOUT_ACTIVITYEMIOPTIONS = 2;
    private static final int LAYOUT_ACTIVITYPAYMENTOPTION = 3;
    private static final int LAYOUT_DIALOGIXIGOMONEYBURNDETAIL = 4;
    private static final int LAYOUT_DIALOGLAZYPAYDETAIL = 5;
    private static final int LAYOUT_DIALOGLINKWALLET = 6;
    private static final int LAYOUT_FRAGMENTCREDPAYMENT = 7;
    private static final int LAYOUT_FRAGMENTEMI = 8;
    private static final int LAYOUT_FRAGMENTEMIBANKLISTING = 9;
    private static final int LAYOUT_FRAGMENTEMIDISCLAIMERSHEET = 10;
    private static final int LAYOUT_FRAGMENTEMIOPTIONPROMPT = 11;
    private static final int LAYOUT_FRAGMENTEMIOPTIONS = 12;
    private static final int LAYOUT_FRAGMENTNATIVEAPPS = 13;
    private static final int LAYOUT_FRAGMENTOPTIONCARD = 14;
    private static final int LAYOUT_FRAGMENTOPTIONLAZYPAY = 15;
    private static final int LAYOUT_FRAGMENTOPTIONNETBANKING = 16;
    private static final int LAYOUT_FRAGMENTOPTIONUPI = 17;
    private static final int LAYOUT_FRAGMENTOPTIONWALLET = 18;
    private static final int LAYOUT_FRAGMENTORIGINALPAYMENTOPTION = 19;
    private static final int LAYOUT_FRAGMENTPAYLATERCONTAINER = 20;
    private static final int LAYOUT_FRAGMENTPAYMENTFAILEDINFO = 21;
    private static final int LAYOUT_FRAGMENTPAYMENTOPTIONRECOMMENDATION = 22;
    private static final int LAYOUT_FRAGMENTPAYMENTOPTIONS = 23;
    private static final int LAYOUT_FRAGMENTSEARCHNETBANKING = 24;
    private static final int LAYOUT_FRAGMENTSELECTBOARDINGSTATION = 25;
    private static final int LAYOUT_FRAGMENTSIMPL = 26;
    private static final int LAYOUT_FRAGMENTUPIOPTIONS = 27;
    private static final int LAYOUT_FRAGMENTUPIRECOMMENDED = 28;
    private static final int LAYOUT_FRAGMENTUPIWEBCOLLECT = 29;
    private static final int LAYOUT_FRAGMENTZESTMONEY = 30;
    /**
     * Indices 31 to 37 cover the item_ layouts, 38 to 56 the layout_ ones and 57 to 62 the row_
     * ones. This continues the alphabetical order of layout names that starts with the activity_
     * layouts at 1.
     */
    private static final int LAYOUT_ITEMBANKEMITERM = 31;
    private static final int LAYOUT_ITEMBANKLOGO = 32;
    private static final int LAYOUT_ITEMCARDEMITERM = 33;
    private static final int LAYOUT_ITEMEMIBANK = 34;
    private static final int LAYOUT_ITEMEMITERMSHEADER = 35;
    private static final int LAYOUT_ITEMRECOMMENDEDTAG = 36;
    private static final int LAYOUT_ITEMUPIOPTION = 37;
    private static final int LAYOUT_LAYOUTADDNEWUPIVERTICAL = 38;
    private static final int LAYOUT_LAYOUTCARDEMITERMSECTION = 39;
    private static final int LAYOUT_LAYOUTCARDOPTION = 40;
    private static final int LAYOUT_LAYOUTEMIADDCARD = 41;
    private static final int LAYOUT_LAYOUTEMIBANKSEARCH = 42;
    private static final int LAYOUT_LAYOUTEMICARDERROR = 43;
    private static final int LAYOUT_LAYOUTEMIDISCLAIMER = 44;
    private static final int LAYOUT_LAYOUTEMIOPTION = 45;
    private static final int LAYOUT_LAYOUTEMIOPTIONS = 46;
    private static final int LAYOUT_LAYOUTEMISAVEDCARD = 47;
    private static final int LAYOUT_LAYOUTEMISUPPORTEDBANKS = 48;
    private static final int LAYOUT_LAYOUTMANUALUPI = 49;
    private static final int LAYOUT_LAYOUTNATIVEPAYMENTAPP = 50;
    private static final int LAYOUT_LAYOUTPAYMENTAMOUNTINFO = 51;
    private static final int LAYOUT_LAYOUTPAYMENTOPTIONTAG = 52;
    private static final int LAYOUT_LAYOUTPAYMENTSESSIONTIMER = 53;
    private static final int LAYOUT_LAYOUTSAVEDVPAVERTICAL = 54;
    private static final int LAYOUT_LAYOUTUPIAPPVERTICAL = 55;
    private static final int LAYOUT_LAYOUTUPIOPTION = 56;
    private static final int LAYOUT_ROWCARDOFFER = 57;
    private static final int LAYOUT_ROWNETBANKING = 58;
    private static final int LAYOUT_ROWPAYMENTOFFER = 59;
    private static final int LAYOUT_ROWSAVEDCARDPAYMENT = 60;
    private static final int LAYOUT_ROWSEARCHNETBANKING = 61;
    /**
     * 62 is both the highest index and the number of layouts, matching the initial capacity of 62
     * given to both lookup tables. A new layout needs a new constant here, a put below, a switch
     * case and a tag entry in InnerLayoutIdLookup.
     */
    private static final int LAYOUT_ROWWALLET = 62;
    // Maps resource layout ids to this module's local layout indices
    public static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(62);
    static {
        // Runs once when the class is initialized, before any method can read the table. Keys are
        // resource ids from R.layout and values are the local indices above. SparseIntArray keeps
        // its keys sorted and finds them by binary search, so the order of these puts has no
        // effect. Putting the same resource id twice would keep only the later index.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_emi_bank_listing, LAYOUT_ACTIVITYEMIBANKLISTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_emi_options, LAYOUT_ACTIVITYEMIOPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_payment_option, LAYOUT_ACTIVITYPAYMENTOPTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_jalrono_money_burn_detail, LAYOUT_DIALOGIXIGOMONEYBURNDETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_lazy_pay_detail, LAYOUT_DIALOGLAZYPAYDETAIL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.dialog_link_wallet, LAYOUT_DIALOGLINKWALLET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_cred_payment, LAYOUT_FRAGMENTCREDPAYMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_emi, LAYOUT_FRAGMENTEMI);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_emi_bank_listing, LAYOUT_FRAGMENTEMIBANKLISTING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_emi_disclaimer_sheet, LAYOUT_FRAGMENTEMIDISCLAIMERSHEET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_emi_option_prompt, LAYOUT_FRAGMENTEMIOPTIONPROMPT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_emi_options, LAYOUT_FRAGMENTEMIOPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_native_apps, LAYOUT_FRAGMENTNATIVEAPPS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_option_card, LAYOUT_FRAGMENTOPTIONCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_option_lazypay, LAYOUT_FRAGMENTOPTIONLAZYPAY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_option_net_banking, LAYOUT_FRAGMENTOPTIONNETBANKING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_option_upi, LAYOUT_FRAGMENTOPTIONUPI);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_option_wallet, LAYOUT_FRAGMENTOPTIONWALLET);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_original_payment_option, LAYOUT_FRAGMENTORIGINALPAYMENTOPTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_pay_later_container, LAYOUT_FRAGMENTPAYLATERCONTAINER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_failed_info, LAYOUT_FRAGMENTPAYMENTFAILEDINFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_option_recommendation, LAYOUT_FRAGMENTPAYMENTOPTIONRECOMMENDATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_payment_options, LAYOUT_FRAGMENTPAYMENTOPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_search_net_banking, LAYOUT_FRAGMENTSEARCHNETBANKING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_select_boarding_station, LAYOUT_FRAGMENTSELECTBOARDINGSTATION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_simpl, LAYOUT_FRAGMENTSIMPL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_upi_options, LAYOUT_FRAGMENTUPIOPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_upi_recommended, LAYOUT_FRAGMENTUPIRECOMMENDED);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_upi_web_collect, LAYOUT_FRAGMENTUPIWEBCOLLECT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_zest_money, LAYOUT_FRAGMENTZESTMONEY);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_bank_emi_term, LAYOUT_ITEMBANKEMITERM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_bank_logo, LAYOUT_ITEMBANKLOGO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_card_emi_term, LAYOUT_ITEMCARDEMITERM);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_emi_bank, LAYOUT_ITEMEMIBANK);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_emi_terms_header, LAYOUT_ITEMEMITERMSHEADER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_recommended_tag, LAYOUT_ITEMRECOMMENDEDTAG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_upi_option, LAYOUT_ITEMUPIOPTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_add_new_upi_vertical, LAYOUT_LAYOUTADDNEWUPIVERTICAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_card_emi_term_section, LAYOUT_LAYOUTCARDEMITERMSECTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_card_option, LAYOUT_LAYOUTCARDOPTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_emi_add_card, LAYOUT_LAYOUTEMIADDCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_emi_bank_search, LAYOUT_LAYOUTEMIBANKSEARCH);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_emi_card_error, LAYOUT_LAYOUTEMICARDERROR);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_emi_disclaimer, LAYOUT_LAYOUTEMIDISCLAIMER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_emi_option, LAYOUT_LAYOUTEMIOPTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_emi_options, LAYOUT_LAYOUTEMIOPTIONS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_emi_saved_card, LAYOUT_LAYOUTEMISAVEDCARD);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_emi_supported_banks, LAYOUT_LAYOUTEMISUPPORTEDBANKS);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_manual_upi, LAYOUT_LAYOUTMANUALUPI);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_native_payment_app, LAYOUT_LAYOUTNATIVEPAYMENTAPP);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_payment_amount_info, LAYOUT_LAYOUTPAYMENTAMOUNTINFO);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_payment_option_tag, LAYOUT_LAYOUTPAYMENTOPTIONTAG);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_payment_session_timer, LAYOUT_LAYOUTPAYMENTSESSIONTIMER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_saved_vpa_vertical, LAYOUT_LAYOUTSAVEDVPAVERTICAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_upi_app_vertical, LAYOUT_LAYOUTUPIAPPVERTICAL);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_upi_option, LAYOUT_LAYOUTUPIOPTION);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_card_offer, LAYOUT_ROWCARDOFFER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_net_banking, LAYOUT_ROWNETBANKING);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_payment_offer, LAYOUT_ROWPAYMENTOFFER);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_saved_card_payment, LAYOUT_ROWSAVEDCARDPAYMENT);
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_search_net_banking, LAYOUT_ROWSEARCHNETBANKING);
        // Every index from 1 through 62 now has exactly one resource id pointing at it. A resource
        // id missing from this table never reaches the switch in getDataBinder, even if a case for
        // its index exists.
        INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.row_wallet, LAYOUT_ROWWALLET);
    }
    /**
     * Builds the binding for a single root view inflated from one of this module's layouts. The
     * resource id is translated to a local index, and the view's tag is checked against the one
     * string expected for that layout. Only then is the binding constructed with the given
     * component and view. Unknown layout ids give null, a null tag gives RuntimeException, and the
     * tag of a different layout gives IllegalArgumentException.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
        // For a resource id not registered above, get returns its default of 0 instead of
        // throwing. An id belonging to another module therefore flows straight to the final return
        // null.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        // The test is against 0, the value for a missing key. Valid indices all lie between 1 and
        // 62, so any positive result matches one of the cases below.
        if(localizedLayoutId > 0) {
            // The tag is read only after the layout is known to belong here. Views of other
            // layouts are never inspected or rejected by this mapper.
            final Object tag = view.getTag();
            // A null tag fails here with a plain RuntimeException before any case runs. The
            // per-layout checks below therefore never see null and can call equals on the string
            // literal without a null check.
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
            // Each case follows one pattern. It compares the tag to the literal "layout/<layout
            // name>_0" and returns a new binding of the matching class on equality. Otherwise it
            // throws an IllegalArgumentException that names the layout and includes the received
            // tag. The comparison is an exact String.equals, so a non-String tag, or the tag of a
            // different layout with a similar name, goes to the throw.
            switch(localizedLayoutId) {
                case  LAYOUT_ACTIVITYEMIBANKLISTING: {
                    // Example: for R.layout.activity_emi_bank_listing the lookup yields index 1,
                    // so this case runs. A root tagged "layout/activity_emi_bank_listing_0" gets
                    // an ActivityEmiBankListingBinding. A root tagged
                    // "layout/activity_emi_options_0" is rejected here, even though that string is
                    // valid for index 2.
                    if ("layout/activity_emi_bank_listing_0".equals(tag)) {
                        return new ActivityEmiBankListingBinding(component, view);
                    }
                    // The throw sits after the if inside the case's braces, so no case can fall
                    // through into the next one. Every path out of a matched case either returns a
                    // binding or throws.
                    throw new IllegalArgumentException("The tag for activity_emi_bank_listing is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYEMIOPTIONS: {
                    if ("layout/activity_emi_options_0".equals(tag)) {
                        return new ActivityEmiOptionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_emi_options is invalid. Received: " + tag);
                }
                case  LAYOUT_ACTIVITYPAYMENTOPTION: {
                    if ("layout/activity_payment_option_0".equals(tag)) {
                        return new ActivityPaymentOptionBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for activity_payment_option is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGIXIGOMONEYBURNDETAIL: {
                    if ("layout/dialog_jalrono_money_burn_detail_0".equals(tag)) {
                        return new DialogJalronoMoneyBurnDetailBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_jalrono_money_burn_detail is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGLAZYPAYDETAIL: {
                    if ("layout/dialog_lazy_pay_detail_0".equals(tag)) {
                        return new DialogLazyPayDetailBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_lazy_pay_detail is invalid. Received: " + tag);
                }
                case  LAYOUT_DIALOGLINKWALLET: {
                    if ("layout/dialog_link_wallet_0".equals(tag)) {
                        return new DialogLinkWalletBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for dialog_link_wallet is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTCREDPAYMENT: {
                    if ("layout/fragment_cred_payment_0".equals(tag)) {
                        return new FragmentCredPaymentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_cred_payment is invalid. Received: " + tag);
                }
                // fragment_emi and fragment_emi_bank_listing share a prefix, but the literal is
                // compared in full. A root carrying the longer tag is rejected when the lookup
                // gave index 8.
                case  LAYOUT_FRAGMENTEMI: {
                    if ("layout/fragment_emi_0".equals(tag)) {
                        return new FragmentEmiBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_emi is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTEMIBANKLISTING: {
                    if ("layout/fragment_emi_bank_listing_0".equals(tag)) {
                        return new FragmentEmiBankListingBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_emi_bank_listing is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTEMIDISCLAIMERSHEET: {
                    if ("layout/fragment_emi_disclaimer_sheet_0".equals(tag)) {
                        return new FragmentEmiDisclaimerSheetBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_emi_disclaimer_sheet is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTEMIOPTIONPROMPT: {
                    if ("layout/fragment_emi_option_prompt_0".equals(tag)) {
                        return new FragmentEmiOptionPromptBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_emi_option_prompt is invalid. Received: " + tag);
                }
                // Indices 12 and 46 have near-identical layout names, and only the fragment_ or
                // layout_ prefix in the full tag tells them apart. If either layout is renamed,
                // its literal here, its constant pairing and its InnerLayoutIdLookup key must
                // change together.
                case  LAYOUT_FRAGMENTEMIOPTIONS: {
                    if ("layout/fragment_emi_options_0".equals(tag)) {
                        return new FragmentEmiOptionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_emi_options is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTNATIVEAPPS: {
                    if ("layout/fragment_native_apps_0".equals(tag)) {
                        return new FragmentNativeAppsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_native_apps is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTOPTIONCARD: {
                    if ("layout/fragment_option_card_0".equals(tag)) {
                        return new FragmentOptionCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_option_card is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTOPTIONLAZYPAY: {
                    if ("layout/fragment_option_lazypay_0".equals(tag)) {
                        return new FragmentOptionLazypayBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_option_lazypay is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTOPTIONNETBANKING: {
                    if ("layout/fragment_option_net_banking_0".equals(tag)) {
                        return new FragmentOptionNetBankingBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_option_net_banking is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTOPTIONUPI: {
                    if ("layout/fragment_option_upi_0".equals(tag)) {
                        return new FragmentOptionUpiBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_option_upi is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTOPTIONWALLET: {
                    if ("layout/fragment_option_wallet_0".equals(tag)) {
                        return new FragmentOptionWalletBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_option_wallet is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTORIGINALPAYMENTOPTION: {
                    if ("layout/fragment_original_payment_option_0".equals(tag)) {
                        return new FragmentOriginalPaymentOptionBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_original_payment_option is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPAYLATERCONTAINER: {
                    if ("layout/fragment_pay_later_container_0".equals(tag)) {
                        return new FragmentPayLaterContainerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_pay_later_container is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPAYMENTFAILEDINFO: {
                    if ("layout/fragment_payment_failed_info_0".equals(tag)) {
                        return new FragmentPaymentFailedInfoBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_payment_failed_info is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPAYMENTOPTIONRECOMMENDATION: {
                    if ("layout/fragment_payment_option_recommendation_0".equals(tag)) {
                        return new FragmentPaymentOptionRecommendationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_payment_option_recommendation is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTPAYMENTOPTIONS: {
                    if ("layout/fragment_payment_options_0".equals(tag)) {
                        return new FragmentPaymentOptionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_payment_options is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSEARCHNETBANKING: {
                    if ("layout/fragment_search_net_banking_0".equals(tag)) {
                        return new FragmentSearchNetBankingBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_search_net_banking is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSELECTBOARDINGSTATION: {
                    if ("layout/fragment_select_boarding_station_0".equals(tag)) {
                        return new FragmentSelectBoardingStationBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_select_boarding_station is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTSIMPL: {
                    if ("layout/fragment_simpl_0".equals(tag)) {
                        return new FragmentSimplBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_simpl is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTUPIOPTIONS: {
                    if ("layout/fragment_upi_options_0".equals(tag)) {
                        return new FragmentUpiOptionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_upi_options is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTUPIRECOMMENDED: {
                    if ("layout/fragment_upi_recommended_0".equals(tag)) {
                        return new FragmentUpiRecommendedBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_upi_recommended is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTUPIWEBCOLLECT: {
                    if ("layout/fragment_upi_web_collect_0".equals(tag)) {
                        return new FragmentUpiWebCollectBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_upi_web_collect is invalid. Received: " + tag);
                }
                case  LAYOUT_FRAGMENTZESTMONEY: {
                    if ("layout/fragment_zest_money_0".equals(tag)) {
                        return new FragmentZestMoneyBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for fragment_zest_money is invalid. Received: " + tag);
                }
                // Item layouts are resolved exactly like full screens, with no separate path for
                // them. The lookup, the null-tag check and the exact tag comparison all apply.
                case  LAYOUT_ITEMBANKEMITERM: {
                    if ("layout/item_bank_emi_term_0".equals(tag)) {
                        return new ItemBankEmiTermBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_bank_emi_term is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMBANKLOGO: {
                    if ("layout/item_bank_logo_0".equals(tag)) {
                        return new ItemBankLogoBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_bank_logo is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMCARDEMITERM: {
                    if ("layout/item_card_emi_term_0".equals(tag)) {
                        return new ItemCardEmiTermBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_card_emi_term is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMEMIBANK: {
                    if ("layout/item_emi_bank_0".equals(tag)) {
                        return new ItemEmiBankBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_emi_bank is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMEMITERMSHEADER: {
                    if ("layout/item_emi_terms_header_0".equals(tag)) {
                        return new ItemEmiTermsHeaderBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_emi_terms_header is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMRECOMMENDEDTAG: {
                    if ("layout/item_recommended_tag_0".equals(tag)) {
                        return new ItemRecommendedTagBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_recommended_tag is invalid. Received: " + tag);
                }
                case  LAYOUT_ITEMUPIOPTION: {
                    if ("layout/item_upi_option_0".equals(tag)) {
                        return new ItemUpiOptionBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for item_upi_option is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTADDNEWUPIVERTICAL: {
                    if ("layout/layout_add_new_upi_vertical_0".equals(tag)) {
                        return new LayoutAddNewUpiVerticalBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_add_new_upi_vertical is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTCARDEMITERMSECTION: {
                    if ("layout/layout_card_emi_term_section_0".equals(tag)) {
                        return new LayoutCardEmiTermSectionBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_card_emi_term_section is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTCARDOPTION: {
                    if ("layout/layout_card_option_0".equals(tag)) {
                        return new LayoutCardOptionBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_card_option is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTEMIADDCARD: {
                    if ("layout/layout_emi_add_card_0".equals(tag)) {
                        return new LayoutEmiAddCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_emi_add_card is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTEMIBANKSEARCH: {
                    if ("layout/layout_emi_bank_search_0".equals(tag)) {
                        return new LayoutEmiBankSearchBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_emi_bank_search is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTEMICARDERROR: {
                    if ("layout/layout_emi_card_error_0".equals(tag)) {
                        return new LayoutEmiCardErrorBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_emi_card_error is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTEMIDISCLAIMER: {
                    if ("layout/layout_emi_disclaimer_0".equals(tag)) {
                        return new LayoutEmiDisclaimerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_emi_disclaimer is invalid. Received: " + tag);
                }
                // layout_emi_option and layout_emi_options differ only by a trailing s. The two
                // literals must stay paired with constants 45 and 46 exactly as written, or one
                // layout's root would be handed the other's binding class or rejected.
                case  LAYOUT_LAYOUTEMIOPTION: {
                    if ("layout/layout_emi_option_0".equals(tag)) {
                        return new LayoutEmiOptionBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_emi_option is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTEMIOPTIONS: {
                    if ("layout/layout_emi_options_0".equals(tag)) {
                        return new LayoutEmiOptionsBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_emi_options is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTEMISAVEDCARD: {
                    if ("layout/layout_emi_saved_card_0".equals(tag)) {
                        return new LayoutEmiSavedCardBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_emi_saved_card is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTEMISUPPORTEDBANKS: {
                    if ("layout/layout_emi_supported_banks_0".equals(tag)) {
                        return new LayoutEmiSupportedBanksBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_emi_supported_banks is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTMANUALUPI: {
                    if ("layout/layout_manual_upi_0".equals(tag)) {
                        return new LayoutManualUpiBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_manual_upi is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTNATIVEPAYMENTAPP: {
                    if ("layout/layout_native_payment_app_0".equals(tag)) {
                        return new LayoutNativePaymentAppBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_native_payment_app is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTPAYMENTAMOUNTINFO: {
                    if ("layout/layout_payment_amount_info_0".equals(tag)) {
                        return new LayoutPaymentAmountInfoBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_payment_amount_info is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTPAYMENTOPTIONTAG: {
                    if ("layout/layout_payment_option_tag_0".equals(tag)) {
                        return new LayoutPaymentOptionTagBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_payment_option_tag is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTPAYMENTSESSIONTIMER: {
                    if ("layout/layout_payment_session_timer_0".equals(tag)) {
                        return new LayoutPaymentSessionTimerBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_payment_session_timer is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTSAVEDVPAVERTICAL: {
                    if ("layout/layout_saved_vpa_vertical_0".equals(tag)) {
                        return new LayoutSavedVpaVerticalBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_saved_vpa_vertical is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTUPIAPPVERTICAL: {
                    if ("layout/layout_upi_app_vertical_0".equals(tag)) {
                        return new LayoutUpiAppVerticalBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_upi_app_vertical is invalid. Received: " + tag);
                }
                case  LAYOUT_LAYOUTUPIOPTION: {
                    if ("layout/layout_upi_option_0".equals(tag)) {
                        return new LayoutUpiOptionBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for layout_upi_option is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWCARDOFFER: {
                    if ("layout/row_card_offer_0".equals(tag)) {
                        return new RowCardOfferBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_card_offer is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWNETBANKING: {
                    if ("layout/row_net_banking_0".equals(tag)) {
                        return new RowNetBankingBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_net_banking is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWPAYMENTOFFER: {
                    if ("layout/row_payment_offer_0".equals(tag)) {
                        return new RowPaymentOfferBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_payment_offer is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWSAVEDCARDPAYMENT: {
                    if ("layout/row_saved_card_payment_0".equals(tag)) {
                        return new RowSavedCardPaymentBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_saved_card_payment is invalid. Received: " + tag);
                }
                case  LAYOUT_ROWSEARCHNETBANKING: {
                    if ("layout/row_search_net_banking_0".equals(tag)) {
                        return new RowSearchNetBankingBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_search_net_banking is invalid. Received: " + tag);
                }
                // Worked trace: getDataBinder(c, v, R.layout.row_wallet) finds 62 in
                // INTERNAL_LAYOUT_ID_LOOKUP, passes the positive check, finds a non-null tag and
                // lands here. With tag "layout/row_wallet_0" it returns new RowWalletBinding(c,
                // v). With any other tag the message reads "The tag for row_wallet is invalid.
                // Received: " followed by that tag.
                case  LAYOUT_ROWWALLET: {
                    if ("layout/row_wallet_0".equals(tag)) {
                        return new RowWalletBinding(component, view);
                    }
                    throw new IllegalArgumentException("The tag for row_wallet is invalid. Received: " + tag);
                }
            }
        }
        // Reached only when the local index was 0, meaning the resource id is not one of this
        // module's 62 layouts. A matched index always returns or throws inside the switch.
        return null;
    }

    /**
     * Variant taking an array of root views for one layout. A null or empty array gives null at
     * once. For a known layout it reads the first view's tag and throws if it is null. No layout
     * here has a case that builds a binding from an array of views, so every call that does not
     * throw returns null.
     */
    @Override
    public final ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
        // The null and length checks must come first, since views[0] below would otherwise throw
        // for a null or empty array.
        if(views == null || views.length == 0) {
            return null;
        }
        // Same translation as in the single-view method: an unknown id gives 0 and skips the tag
        // check entirely.
        int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
        if(localizedLayoutId > 0) {
            // Only the first view's tag is examined, and the remaining entries of the array are
            // not read.
            final Object tag = views[0].getTag();
            if(tag == null) {
                throw new RuntimeException("view must have a tag");
            }
        }
        // Returned both for layouts unknown to this mapper and for known layouts whose first view
        // carries a non-null tag.
        return null;
    }

    /**
     * Reverse lookup from a root view's tag string to its layout resource id. For example,
     * "layout/row_wallet_0" gives R.layout.row_wallet, while null or a tag not listed here gives
     * 0. The tag strings in InnerLayoutIdLookup must match the literals tested in getDataBinder.
     * Otherwise a layout found by tag would then be rejected when its binding is built.
     */
    @Override
    public final int getLayoutId(String tag) {
        // HashMap accepts a null key, so this early return is what fixes the result for null at 0.
        // It also means a null tag never triggers initialization of InnerLayoutIdLookup.
        if (tag == null) {
            return 0;
        }
        // The map stores boxed Integer values and returns null for an absent key, so the result
        // stays boxed until the null test.
        Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
        // Unboxing happens only on the non-null branch, because unboxing a missing entry would
        // throw NullPointerException. 0 is returned as the not-found value, the same value
        // INTERNAL_LAYOUT_ID_LOOKUP gives for a missing layout.
        return tmpVal == null ? 0 : tmpVal;
    }

    /**
     * Gives the binding-variable name registered under a numeric id, read from InnerBrLookup. Ids
     * 0 through 31 are listed; for example, 1 gives "amount" and 31 gives "wallet". Any other id,
     * negative or above 31, gives null, because SparseArray.get returns null for a missing key and
     * the value is passed back unchanged.
     */
    @Override
    public final String convertBrIdToString(int localId) {
        // The id is used directly as the SparseArray key, with no translation like the layout
        // index. The number passed in must be the same number used as a key in InnerBrLookup.
        String tmpVal = InnerBrLookup.sKeys.get(localId);
        return tmpVal;
    }

    /**
     * Lists the other mappers whose layouts and ids this class does not know, so a lookup that
     * gets null or 0 here can be resolved by one of them. A fresh list with fresh mapper instances
     * is built on every call, and nothing is cached here.
     */
    @Override
    public final List<DataBinderMapper> collectDependencies() {
        // The capacity of 7 equals the number of mappers added below, so the list never has to
        // grow. Keeping the two counts equal when dependencies change preserves that.
        List<DataBinderMapper> result = new ArrayList<DataBinderMapper>(7);
        // The base-adapters mapper is added first and the rest follow in the order written. The
        // returned list keeps that order for the caller.
        result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        result.add(new com.jalrono.analytics.DataBinderMapperImpl());
        result.add(new com.jalrono.lib.auth.DataBinderMapperImpl());
        result.add(new com.jalrono.lib.common.DataBinderMapperImpl());
        result.add(new com.jalrono.lib.components.DataBinderMapperImpl());
        result.add(new com.jalrono.lib.utils.DataBinderMapperImpl());
        result.add(new com.jalrono.mypnrlib.DataBinderMapperImpl());
        return result;
    }

    /**
     * Table of binding-variable names by numeric id, read only by convertBrIdToString in the code
     * shown. As a nested static class, its table is built the first time the class is used, not
     * when the outer class loads.
     */
    public static final class InnerBrLookup {
        /**
         * The capacity of 32 matches the ids 0 through 31 put below.
         */
        public static final SparseArray<String> sKeys = new SparseArray<String>(32);

        static {
            // Id 0 holds "_all". Ids 1 to 31 hold the variable names in alphabetical order, so
            // each name's id is its position in that order; for example, "emi" is at 9, just
            // before "emiBank" at 10 and "emiTerms" at 11.
            sKeys.put(0, "_all");
            sKeys.put(1, "amount");
            sKeys.put(2, "bank");
            sKeys.put(3, "banner");
            sKeys.put(4, "benefit");
            sKeys.put(5, "clickHandler");
            sKeys.put(6, "config");
            sKeys.put(7, "credPayEligibility");
            sKeys.put(8, "disclaimer");
            sKeys.put(9, "emi");
            sKeys.put(10, "emiBank");
            sKeys.put(11, "emiTerms");
            sKeys.put(12, "header");
            sKeys.put(13, "isOfferPresent");
            sKeys.put(14, "logo");
            sKeys.put(15, "name");
            sKeys.put(16, "nativePaymentApp");
            sKeys.put(17, "netBanking");
            sKeys.put(18, "noCostEmiAvailable");
            sKeys.put(19, "offer");
            sKeys.put(20, "offers");
            sKeys.put(21, "savedCard");
            sKeys.put(22, "sectionName");
            sKeys.put(23, "showLayout");
            sKeys.put(24, "tags");
            sKeys.put(25, "text");
            sKeys.put(26, "title");
            sKeys.put(27, "upiApp");
            sKeys.put(28, "upiAppsAndAmount");
            sKeys.put(29, "upiData");
            sKeys.put(30, "vpa");
            // 31 is the highest id, so convertBrIdToString(32) finds no entry and returns null.
            sKeys.put(31, "wallet");
        }
    }

    /**
     * Table from root-view tag strings to layout resource ids, read only by getLayoutId in the
     * code shown. It holds the same 62 layouts as INTERNAL_LAYOUT_ID_LOOKUP, each under the tag
     * that getDataBinder compares against, so all three places must spell each layout alike. It is
     * built when the class is first used; in the code shown, that is the first getLayoutId call
     * with a non-null tag.
     */
    public static final class InnerLayoutIdLookup {
        /**
         * Keys are full tag strings including the "layout/" prefix and the "_0" suffix. A bare
         * layout name such as "row_wallet" is not a key, and getLayoutId returns 0 for it.
         */
        public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(62);

        static {
            // Each tag is the layout's resource name wrapped as "layout/<name>_0", the same string
            // getDataBinder checks for that layout. For example, this entry lets
            // getLayoutId("layout/activity_emi_bank_listing_0") return
            // R.layout.activity_emi_bank_listing.
            sKeys.put("layout/activity_emi_bank_listing_0", R.layout.activity_emi_bank_listing);
            sKeys.put("layout/activity_emi_options_0", R.layout.activity_emi_options);
            sKeys.put("layout/activity_payment_option_0", R.layout.activity_payment_option);
            sKeys.put("layout/dialog_jalrono_money_burn_detail_0", R.layout.dialog_jalrono_money_burn_detail);
            sKeys.put("layout/dialog_lazy_pay_detail_0", R.layout.dialog_lazy_pay_detail);
            sKeys.put("layout/dialog_link_wallet_0", R.layout.dialog_link_wallet);
            sKeys.put("layout/fragment_cred_payment_0", R.layout.fragment_cred_payment);
            sKeys.put("layout/fragment_emi_0", R.layout.fragment_emi);
            sKeys.put("layout/fragment_emi_bank_listing_0", R.layout.fragment_emi_bank_listing);
            sKeys.put("layout/fragment_emi_disclaimer_sheet_0", R.layout.fragment_emi_disclaimer_sheet);
            sKeys.put("layout/fragment_emi_option_prompt_0", R.layout.fragment_emi_option_prompt);
            sKeys.put("layout/fragment_emi_options_0", R.layout.fragment_emi_options);
            sKeys.put("layout/fragment_native_apps_0", R.layout.fragment_native_apps);
            sKeys.put("layout/fragment_option_card_0", R.layout.fragment_option_card);
            sKeys.put("layout/fragment_option_lazypay_0", R.layout.fragment_option_lazypay);
            sKeys.put("layout/fragment_option_net_banking_0", R.layout.fragment_option_net_banking);
            sKeys.put("layout/fragment_option_upi_0", R.layout.fragment_option_upi);
            sKeys.put("layout/fragment_option_wallet_0", R.layout.fragment_option_wallet);
            sKeys.put("layout/fragment_original_payment_option_0", R.layout.fragment_original_payment_option);
            sKeys.put("layout/fragment_pay_later_container_0", R.layout.fragment_pay_later_container);
            sKeys.put("layout/fragment_payment_failed_info_0", R.layout.fragment_payment_failed_info);
            sKeys.put("layout/fragment_payment_option_recommendation_0", R.layout.fragment_payment_option_recommendation);
            sKeys.put("layout/fragment_payment_options_0", R.layout.fragment_payment_options);
            sKeys.put("layout/fragment_search_net_banking_0", R.layout.fragment_search_net_banking);
            sKeys.put("layout/fragment_select_boarding_station_0", R.layout.fragment_select_boarding_station);
            sKeys.put("layout/fragment_simpl_0", R.layout.fragment_simpl);
            sKeys.put("layout/fragment_upi_options_0", R.layout.fragment_upi_options);
            sKeys.put("layout/fragment_upi_recommended_0", R.layout.fragment_upi_recommended);
            sKeys.put("layout/fragment_upi_web_collect_0", R.layout.fragment_upi_web_collect);
            sKeys.put("layout/fragment_zest_money_0", R.layout.fragment_zest_money);
            sKeys.put("layout/item_bank_emi_term_0", R.layout.item_bank_emi_term);
            sKeys.put("layout/item_bank_logo_0", R.layout.item_bank_logo);
            sKeys.put("layout/item_card_emi_term_0", R.layout.item_card_emi_term);
            sKeys.put("layout/item_emi_bank_0", R.layout.item_emi_bank);
            sKeys.put("layout/item_emi_terms_header_0", R.layout.item_emi_terms_header);
            sKeys.put("layout/item_recommended_tag_0", R.layout.item_recommended_tag);
            sKeys.put("layout/item_upi_option_0", R.layout.item_upi_option);
            sKeys.put("layout/layout_add_new_upi_vertical_0", R.layout.layout_add_new_upi_vertical);
            sKeys.put("layout/layout_card_emi_term_section_0", R.layout.layout_card_emi_term_section);
            sKeys.put("layout/layout_card_option_0", R.layout.layout_card_option);
            sKeys.put("layout/layout_emi_add_card_0", R.layout.layout_emi_add_card);
            sKeys.put("layout/layout_emi_bank_search_0", R.layout.layout_emi_bank_search);
            sKeys.put("layout/layout_emi_card_error_0", R.layout.layout_emi_card_error);
            sKeys.put("layout/layout_emi_disclaimer_0", R.layout.layout_emi_disclaimer);
            sKeys.put("layout/layout_emi_option_0", R.layout.layout_emi_option);
            sKeys.put("layout/layout_emi_options_0", R.layout.layout_emi_options);
            sKeys.put("layout/layout_emi_saved_card_0", R.layout.layout_emi_saved_card);
            sKeys.put("layout/layout_emi_supported_banks_0", R.layout.layout_emi_supported_banks);
            sKeys.put("layout/layout_manual_upi_0", R.layout.layout_manual_upi);
            sKeys.put("layout/layout_native_payment_app_0", R.layout.layout_native_payment_app);
            sKeys.put("layout/layout_payment_amount_info_0", R.layout.layout_payment_amount_info);
            sKeys.put("layout/layout_payment_option_tag_0", R.layout.layout_payment_option_tag);
            sKeys.put("layout/layout_payment_session_timer_0", R.layout.layout_payment_session_timer);
            sKeys.put("layout/layout_saved_vpa_vertical_0", R.layout.layout_saved_vpa_vertical);
            sKeys.put("layout/layout_upi_app_vertical_0", R.layout.layout_upi_app_vertical);
            sKeys.put("layout/layout_upi_option_0", R.layout.layout_upi_option);
            sKeys.put("layout/row_card_offer_0", R.layout.row_card_offer);
            sKeys.put("layout/row_net_banking_0", R.layout.row_net_banking);
            sKeys.put("layout/row_payment_offer_0", R.layout.row_payment_offer);
            sKeys.put("layout/row_saved_card_payment_0", R.layout.row_saved_card_payment);
            sKeys.put("layout/row_search_net_banking_0", R.layout.row_search_net_banking);
            // A tag put twice would keep only its last resource id. As written, each of the 62
            // tags and each of the 62 resource ids appears once, so the map is a one-to-one
            // inverse of what getDataBinder accepts.
            sKeys.put("layout/row_wallet_0", R.layout.row_wallet);
        }
    }
}
