/*
 * Holds the catalogue of device types offered in the add-device setup flow. Each DeviceType
 * bundles Android string and drawable resource IDs for the setup pages with the device models it
 * covers and a DeviceRegion. The Builder fills one instance per public constant, and the static
 * block at the end registers most of them into DEVICE_TYPE_LIST in a fixed order, some only when
 * App.isProduction() returns false. Three lookup methods map an exact lower-case model string,
 * optionally with a region, to a constant and fall back to mss110. getDeviceTypeList re-sorts the
 * shared list for the locale country and returns a copy, which getRegionDeviceList splits using
 * getLocaleRegionDeviceTypes. Java runs static initializers in textual order, so the icon-array
 * block must stay above the constants that read those arrays and the registration block below all
 * constants.
 */
package com.branenia.branenia.model;

import android.support.annotation.NonNull;

import com.branenia.enums.DeviceModel;
import com.branenia.enums.DeviceRegion;
import com.branenia.enums.ProtocolType;
import com.branenia.branenia.App;
import com.branenia.branenia.R;
import com.branenia.branenia.model.ga.GAEvent;
import com.branenia.branenia.model.ga.enums.GACategory;
import com.branenia.branenia.ui.addDevice.AddStep1Activity;
import com.mivira.framework.utils.LocaleSettings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Device type.
 */
public class DeviceType implements Serializable {

    /**
     * The master list, filled by the static block at the end of the class. getDeviceTypeList
     * re-sorts it in place, and getLocaleRegionDeviceTypes may return it directly for CN.
     */
    public final static List<DeviceType> DEVICE_TYPE_LIST = new ArrayList<>();
    /**
     * Filled in the registration block with mss510H, mss520H and mss530H, in that order; of the
     * three, only mss510H also goes into DEVICE_TYPE_LIST. It is a plain mutable ArrayList handed
     * out as-is, so any caller that adds or removes changes it for everyone.
     */
    public final static List<DeviceType> MSS510H_LIST = new ArrayList<>();

    /**
     * Selectable icons for mss110, 14 entries from device001 to device014. The array is
     * index-aligned with ICON_NAMES_MS110: entry i here is the drawable whose resource name is
     * entry i there, so one position identifies the same icon in both arrays.
     */
    private static final Integer[] ICONS_MS110 = {
            R.drawable.device001,
            R.drawable.device002,
            R.drawable.device003,
            R.drawable.device004,
            R.drawable.device005,
            R.drawable.device006,
            R.drawable.device007,
            R.drawable.device008,
            R.drawable.device009,
            R.drawable.device010,
            R.drawable.device011,
            R.drawable.device012,
            R.drawable.device013,
            R.drawable.device014};

    /**
     * Resource-name strings for ICONS_MS110 in the same order and of the same length; editing one
     * array without the other would pair icons with the wrong names.
     */
    private static final String[] ICON_NAMES_MS110 = {
            "device001",
            "device002",
            "device003",
            "device004",
            "device005",
            "device006",
            "device007",
            "device008",
            "device009",
            "device010",
            "device011",
            "device012",
            "device013",
            "device014"};

    /**
     * Icon set for mss110_jp with 13 entries: device001_jp replaces device001 and device002 is
     * left out, so from index 1 on, entry i here equals entry i + 1 of ICONS_MS110.
     */
    private static final Integer[] ICONS_MS110_JP = {
            R.drawable.device001_jp,
            R.drawable.device003,
            R.drawable.device004,
            R.drawable.device005,
            R.drawable.device006,
            R.drawable.device007,
            R.drawable.device008,
            R.drawable.device009,
            R.drawable.device010,
            R.drawable.device011,
            R.drawable.device012,
            R.drawable.device013,
            R.drawable.device014
    };
    /**
     * Names for ICONS_MS110_JP, 13 entries aligned with it by index; the trailing comma after the
     * last literal adds no element.
     */
    private static final String[] ICON_NAMES_MS110_JP = {
            "device001_jp",
            "device003",
            "device004",
            "device005",
            "device006",
            "device007",
            "device008",
            "device009",
            "device010",
            "device011",
            "device012",
            "device013",
            "device014",
    };

    /**
     * Shared tail of every MS310 icon set: the 12 entries device003 through device014. The static
     * block below prepends one regional icon to a copy of it, so each regional array has 13
     * entries with the type's own main icon at index 0.
     */
    private static final Integer[] ICONS_MS310 = {
            R.drawable.device003,
            R.drawable.device004,
            R.drawable.device005,
            R.drawable.device006,
            R.drawable.device007,
            R.drawable.device008,
            R.drawable.device009,
            R.drawable.device010,
            R.drawable.device011,
            R.drawable.device012,
            R.drawable.device013,
            R.drawable.device014,
    };
    /**
     * Names aligned with ICONS_MS310, also 12 entries; the static block inserts into both copies
     * at the same index so the regional pairs stay aligned.
     */
    private static final String[] ICON_NAMES_MS310 = {
            "device003",
            "device004",
            "device005",
            "device006",
            "device007",
            "device008",
            "device009",
            "device010",
            "device011",
            "device012",
            "device013",
            "device014",
    };

    /**
     * Not final because the static block below replaces each of these empty arrays with a 13-entry
     * array; the empty value only supplies the array type to toArray. Every mss310 constant is
     * declared after that block, so it is built with the replaced array.
     */
    private static Integer[] ICONS_MS310_US = {};
    private static Integer[] ICONS_MS310_AU = {};
    private static Integer[] ICONS_MS310_EU = {};
    private static Integer[] ICONS_MS310_UK = {};
    private static Integer[] ICONS_MS310_FR = {};
    private static Integer[] ICONS_MS310_IT = {};
    /**
     * The name arrays follow the same pattern as the icon arrays above: the static block replaces
     * each with a 13-entry String array whose index 0 names the regional icon.
     */
    private static String[] ICON_NAMES_MS310_US = {};
    private static String[] ICON_NAMES_MS310_AU = {};
    private static String[] ICON_NAMES_MS310_EU = {};
    private static String[] ICON_NAMES_MS310_UK = {};
    private static String[] ICON_NAMES_MS310_FR = {};
    private static String[] ICON_NAMES_MS310_IT = {};

    static {

        // arrayToList is used instead of Arrays.asList because this list has to grow: a fixed-size
        // Arrays.asList view would throw UnsupportedOperationException on the add at index 0
        // below. It also copies, so ICONS_MS310 itself keeps its 12 entries.
        List<Integer> ms310Icons = arrayToList(ICONS_MS310);
        // Built the same way, so both working lists start with the same 12 aligned entries.
        List<String> ms310IconNames = arrayToList(ICON_NAMES_MS310);

        // Inserting at index 0 shifts device003..device014 to positions 1..12 and gives 13
        // entries; every later step only replaces index 0, so the size stays 13.
        ms310Icons.add(0, R.drawable.device023);
        // Inserted at the same index as the drawable so names and icons stay aligned.
        ms310IconNames.add(0, "device023");
        // The passed array has length 0, smaller than the 13-element list, so toArray allocates a
        // new Integer[13] and copies into it. The result is independent of the working list, so
        // the set(0, ...) calls that follow do not alter the US array already taken.
        ICONS_MS310_US = ms310Icons.toArray(ICONS_MS310_US);
        ICON_NAMES_MS310_US = ms310IconNames.toArray(ICON_NAMES_MS310_US);

        // Reuses the working list: replacing index 0 turns it into the AU set, device023_au
        // followed by the shared 12 entries, matching mss310AU's main icon.
        ms310Icons.set(0, R.drawable.device023_au);
        ms310IconNames.set(0, "device023_au");
        ICONS_MS310_AU = ms310Icons.toArray(ICONS_MS310_AU);
        ICON_NAMES_MS310_AU = ms310IconNames.toArray(ICON_NAMES_MS310_AU);

        // EU set, with device024 at index 0, matching mss310EU's main icon.
        ms310Icons.set(0, R.drawable.device024);
        ms310IconNames.set(0, "device024");
        ICONS_MS310_EU = ms310Icons.toArray(ICONS_MS310_EU);
        ICON_NAMES_MS310_EU = ms310IconNames.toArray(ICON_NAMES_MS310_EU);

        // UK set, with device025 at index 0, matching mss310UK's main icon.
        ms310Icons.set(0, R.drawable.device025);
        ms310IconNames.set(0, "device025");
        ICONS_MS310_UK = ms310Icons.toArray(ICONS_MS310_UK);
        ICON_NAMES_MS310_UK = ms310IconNames.toArray(ICON_NAMES_MS310_UK);

        // FR set, with device023_fr at index 0, matching mss310FR's main icon.
        ms310Icons.set(0, R.drawable.device023_fr);
        ms310IconNames.set(0, "device023_fr");
        ICONS_MS310_FR = ms310Icons.toArray(ICONS_MS310_FR);
        ICON_NAMES_MS310_FR = ms310IconNames.toArray(ICON_NAMES_MS310_FR);

        // IT set, with device031_it at index 0, used by mss310H; this is the last state of the
        // working list, which is not kept after the block.
        ms310Icons.set(0, R.drawable.device031_it);
        ms310IconNames.set(0, "device031_it");
        ICONS_MS310_IT = ms310Icons.toArray(ICONS_MS310_IT);
        ICON_NAMES_MS310_IT = ms310IconNames.toArray(ICON_NAMES_MS310_IT);
    }

    /**
     * Icon choices for msl110, 9 entries: its own main icon device036 first, then device003,
     * device016, device019, device004, device005, device018, device017 and device015. Aligned by
     * index with ICON_NAMES_MSL110.
     */
    private static final Integer[] ICONS_MSL110 = {
            R.drawable.device036,
            R.drawable.device003,
            R.drawable.device016,
            R.drawable.device019,
            R.drawable.device004,
            R.drawable.device005,
            R.drawable.device018,
            R.drawable.device017,
            R.drawable.device015};
    /**
     * Names for ICONS_MSL110 in the same order, 9 entries.
     */
    private static final String[] ICON_NAMES_MSL110 = {
            "device036",
            "device003",
            "device016",
            "device019",
            "device004",
            "device005",
            "device018",
            "device017",
            "device015"};

    /**
     * US plug type covering MSS110 and MSS110L; getType reports MSS110 because it is listed first.
     * All three lookup methods fall back to it for unknown strings, so an unrecognised type string
     * yields this configuration rather than null. protocolType maps it to PROTOCOL_7688. It sets
     * no bindFailIcon, connect-page fields or mss620 toggle icons, so those getters return 0 for
     * it.
     */
    public final static DeviceType mss110 = new Builder()
            .models(DeviceModel.MSS110, DeviceModel.MSS110L)
            .region(DeviceRegion.US)
            .name(R.string.smartPlugMini)
            .icon(R.drawable.device001)
            .iconName("device001")
            .defaultName(R.string.smartPlugDefaultName)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .icons(ICONS_MS110)
            .iconNames(ICON_NAMES_MS110)
            .step2Title(R.string.plugSmartPlugMini)
            .step2Icon(R.drawable.icon_powerup)
            .step2Content(R.string.plugSmartPlugMiniDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.step3title)
            .step3Icon(R.drawable.animlist_checkled)
            .step3Content(R.string.step3sub)
            .step3Note(R.string.step3hint)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.animlist_plug)
            .resetContent(R.string.step3infoSubTitle)
            .connectingIcon(R.drawable.icon_auto)
            .connectFailIcon(R.drawable.icon_connect_error)
            .bindSuccessIcon(R.drawable.icon_bind_success)
            .upgradeFailIcon(R.drawable.icon_update_fail)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.icon_close_router)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.content2sub)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.livingRoomLight)
            .bindingIcon(R.drawable.icon_updating)
            .doneIcon(R.drawable.icon_bind_success)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .differentiateIcon(R.drawable.icon_sn)
            .build();


    /**
     * JP variant of the MSS110 plug, with its own main icon, the 13-entry JP icon set, and JP
     * drawables for the step, progress and done pages. No lookup method in this class returns it;
     * it appears through the region lists when the locale maps to JP. protocolType gives
     * PROTOCOL_7688 for it.
     */
    public final static DeviceType mss110_jp = new Builder()
            .models(DeviceModel.MSS110)
            .region(DeviceRegion.JP)
            .name(R.string.smartPlugMini)
            .icon(R.drawable.device001_jp)
            .iconName("device001_jp")
            .defaultName(R.string.smartPlugDefaultName)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .icons(ICONS_MS110_JP)
            .iconNames(ICON_NAMES_MS110_JP)
            .step2Title(R.string.plugSmartPlugMini)
            .step2Icon(R.drawable.inset_mss_110_jp_2)
            .step2Content(R.string.plugSmartPlugMiniDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.step3title)
            .step3Icon(R.drawable.animlist_checkled_jp)
            .step3Content(R.string.step3sub)
            .step3Note(R.string.step3hint)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.animlist_plug)
            .resetContent(R.string.step3infoSubTitle)
            .connectingIcon(R.drawable.inset_mss_110_jp_7)
            .connectFailIcon(R.drawable.inset_mss_110_jp_8)
            .bindSuccessIcon(R.drawable.icon_bind_success)
            .upgradeFailIcon(R.drawable.icon_update_fail)
            .upgradeSuccessIcon(R.drawable.inset_mss_110_jp_11)
            .checkMoreIcon(R.drawable.inset_mss_110_jp_9)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.content2sub)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.livingRoomLight)
            .bindingIcon(R.drawable.inset_mss_110_jp_10)
            .doneIcon(R.drawable.inset_mss_110_jp_11)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .differentiateIcon(R.drawable.inset_mss_110_jp_6)
            .build();

    /**
     * US variant of MSS620. Only this type and mss620EU set waterProofIcon, the four toggle icons
     * and almostDoneSecondBtn. No icons array is set, so getIcons returns null for it, and
     * bindSuccessIcon, checkMoreIcon and doneIcon are one drawable. Single-argument find and
     * findRawType return it for "mss620", and isMultiChannel is true.
     */
    public final static DeviceType mss620 = new Builder()
            .models(DeviceModel.MSS620)
            .region(DeviceRegion.US)
            .name(R.string.smartOutdoorPlug)
            .icon(R.drawable.device026)
            .iconName("device026")
            .defaultName(R.string.smartOutdoorPlug)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartPlugMini)
            .step2Icon(R.drawable.icon_powerup)
            .step2Content(R.string.plugSmartPlugMiniDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.powerUp620)
            .step3Icon(R.drawable.anim_mss620_blink)
            .step3Content(R.string.mss620Blink)
            .step3Note(R.string.mss620NotBlink)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss620_reset)
            .resetContent(R.string.mss620ResetContent)
            .connectingIcon(R.drawable.anim_mss620_connecting)
            .connectFailIcon(R.drawable.inset_mss_620_6)
            .bindSuccessIcon(R.drawable.inset_mss_620_11)
            .upgradeFailIcon(R.drawable.icon_update_fail)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_mss_620_11)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.mss620ResetContent)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.smartOutdoorPlug)
            .bindingIcon(R.drawable.anim_mss620_upgrading)
            .doneIcon(R.drawable.inset_mss_620_11)
            .waterProofIcon(R.drawable.anim_mss620_waterproof)
            .toggleAllOn(R.drawable.inset_mss_620_12)
            .toggleAllOff(R.drawable.inset_mss_620_15)
            .toggleOneOn(R.drawable.inset_mss_620_14)
            .toggleTwoOn(R.drawable.inset_mss_620_13)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_620)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_620)
            .failStr5(R.string.install_str5)
            .almostDoneSecondBtn(R.string.mss620AlmostDoneBtn)
            .build();

    /**
     * EU variant of MSS620 with EU drawables. It is registered in DEVICE_TYPE_LIST only when
     * App.isProduction() returns false, yet find(type, region) returns it for an EU region either
     * way. Lookup can therefore yield a type that the region lists leave out.
     */
    public final static DeviceType mss620EU = new Builder()
            .models(DeviceModel.MSS620)
            .region(DeviceRegion.EU)
            .name(R.string.smartOutdoorPlug)
            .icon(R.drawable.device026_eu)
            .iconName("device026_eu")
            .defaultName(R.string.smartOutdoorPlug)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartPlugMini)
            .step2Icon(R.drawable.icon_powerup)
            .step2Content(R.string.plugSmartPlugMiniDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.powerUp620)
            .step3Icon(R.drawable.anim_mss620_eu_blink)
            .step3Content(R.string.mss620Blink)
            .step3Note(R.string.mss620NotBlink)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss620_eu_reset)
            .resetContent(R.string.mss620ResetContent)
            .connectingIcon(R.drawable.anim_mss620_eu_connecting)
            .connectFailIcon(R.drawable.inset_mss_620_e_06)
            .bindSuccessIcon(R.drawable.inset_mss_620_11)
            .upgradeFailIcon(R.drawable.icon_update_fail)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_mss_620_e_08)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.mss620ResetContent)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.smartOutdoorPlug)
            .bindingIcon(R.drawable.anim_mss620_eu_binding)
            .doneIcon(R.drawable.inset_mss_620_e_11)
            .waterProofIcon(R.drawable.anim_mss620_waterproof)
            .toggleAllOn(R.drawable.inset_mss_620_e_12)
            .toggleAllOff(R.drawable.inset_mss_620_e_15)
            .toggleOneOn(R.drawable.inset_mss_620_e_16)
            .toggleTwoOn(R.drawable.inset_mss_620_e_13)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_620)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_620)
            .failStr5(R.string.install_str5)
            .almostDoneSecondBtn(R.string.mss620AlmostDoneBtn)
            .build();

    /**
     * US plug type covering MSS310 and MSS210, using ICONS_MS310_US, whose index 0 is its main
     * icon device023. Single-argument find returns it for "mss310" and "mss210", findRawType
     * returns it for those and "mss310h", and find(type, region) returns it when the region is not
     * EU, UK, AU or FR. protocolType gives PROTOCOL_7688.
     */
    public final static DeviceType mss310 = new Builder()
            .models(DeviceModel.MSS310, DeviceModel.MSS210)
            .region(DeviceRegion.US)
            .name(R.string.smartPlug)
            .icon(R.drawable.device023)
            .iconName("device023")
            .defaultName(R.string.smartPlug)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .icons(ICONS_MS310_US)
            .iconNames(ICON_NAMES_MS310_US)
            .step2Title(R.string.plugSmartPlug)
            .step2Icon(R.drawable.inset_mss_310_7)
            .step2Content(R.string.plugSmartPlugDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.step3title)
            .step3Icon(R.drawable.anim_310_blink)
            .step3Content(R.string.step3sub)
            .step3Note(R.string.step3hint)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_310_reset)
            .resetContent(R.string.step3infoSubTitle)
            .connectingIcon(R.drawable.inset_mss_310_2)
            .connectFailIcon(R.drawable.inset_mss_310_1)
            .bindSuccessIcon(R.drawable.inset_mss_310_12)
            .upgradeFailIcon(R.drawable.inset_mss_310_10)
            .upgradeSuccessIcon(R.drawable.inset_mss_310_9)
            .checkMoreIcon(R.drawable.inset_mss_310_8)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.content2sub)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.livingRoomLight)
            .bindingIcon(R.drawable.inset_mss_310_11)
            .doneIcon(R.drawable.inset_mss_310_12)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .differentiateIcon(R.drawable.inset_mss_310_13)
            .build();

    /**
     * IT-region type for MSS310H with the IT icon set and IT drawables. Its step3 and reset
     * strings are 310H-specific, and failStr2 and failStr4 reuse the mss620 strings. Both find
     * overloads return it for "mss310h" whatever the region, while findRawType returns mss310 for
     * that string. It gets PROTOCOL_7687 and is offered under the IT locale branch.
     */
    public final static DeviceType mss310H = new Builder()
            .models(DeviceModel.MSS310H)
            .region(DeviceRegion.IT)
            .name(R.string.smartPlug)
            .icon(R.drawable.device031_it)
            .iconName("device031_it")
            .defaultName(R.string.smartPlug)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .icons(ICONS_MS310_IT)
            .iconNames(ICON_NAMES_MS310_IT)
            .step2Title(R.string.plugSmartPlug)
            .step2Icon(R.drawable.inset_mss_310_h_it_2)
            .step2Content(R.string.plugSmartPlugDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.step3title)
            .step3Icon(R.drawable.anim_mss310h_it_blink)
            .step3Content(R.string.step3sub310H)
            .step3Note(R.string.step3hint310H)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss310h_it_reset)
            .resetContent(R.string.step3infoSubTitle310H)
            .connectingIcon(R.drawable.anim_mss310h_it_connecting)
            .connectFailIcon(R.drawable.inset_mss_310_h_it_11)
            .bindSuccessIcon(R.drawable.inset_mss_310_h_it_6)
            .upgradeFailIcon(R.drawable.inset_mss_310_10)
            .upgradeSuccessIcon(R.drawable.inset_mss_310_h_it_6)
            .checkMoreIcon(R.drawable.inset_mss_310_h_it_7)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.content2sub)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.livingRoomLight)
            .bindingIcon(R.drawable.anim_mss310h_it_binding)
            .doneIcon(R.drawable.inset_mss_310_h_it_6)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_620)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_620)
            .failStr5(R.string.install_str5)
            .differentiateIcon(R.drawable.inset_mss_310_13)
            .build();

    /**
     * EU variant of the MSS310/MSS210 plug, picked by find(type, region) when the lower-cased
     * region equals DeviceRegion.EU's string. It uses ICONS_MS310_EU and is one of the five
     * PROTOCOL_7688 types.
     */
    public final static DeviceType mss310EU = new Builder()
            .models(DeviceModel.MSS310, DeviceModel.MSS210)
            .region(DeviceRegion.EU)
            .name(R.string.smartPlug)
            .icon(R.drawable.device024)
            .iconName("device024")
            .defaultName(R.string.smartPlug)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .icons(ICONS_MS310_EU)
            .iconNames(ICON_NAMES_MS310_EU)
            .step2Title(R.string.plugSmartPlug)
            .step2Icon(R.drawable.inset_mss_310_18)
            .step2Content(R.string.plugSmartPlugDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.step3title)
            .step3Icon(R.drawable.anim_310_eu_blink)
            .step3Content(R.string.step3sub)
            .step3Note(R.string.step3hint)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_310_reset)
            .resetContent(R.string.step3infoSubTitle)
            .connectingIcon(R.drawable.inset_mss_310_15)
            .connectFailIcon(R.drawable.inset_mss_310_14)
            .bindSuccessIcon(R.drawable.inset_mss_310_21)
            .upgradeFailIcon(R.drawable.inset_mss_310_10)
            .upgradeSuccessIcon(R.drawable.inset_mss_310_9)
            .checkMoreIcon(R.drawable.inset_mss_310_19)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.content2sub)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.livingRoomLight)
            .bindingIcon(R.drawable.inset_mss_310_20)
            .doneIcon(R.drawable.inset_mss_310_21)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .differentiateIcon(R.drawable.inset_mss_310_22)
            .build();

    /**
     * UK variant of the MSS310/MSS210 plug, picked by find(type, region) for a UK region. It uses
     * ICONS_MS310_UK and is one of the PROTOCOL_7688 types.
     */
    public final static DeviceType mss310UK = new Builder()
            .models(DeviceModel.MSS310, DeviceModel.MSS210)
            .region(DeviceRegion.UK)
            .name(R.string.smartPlug)
            .icon(R.drawable.device025)
            .iconName("device025")
            .defaultName(R.string.smartPlug)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .icons(ICONS_MS310_UK)
            .iconNames(ICON_NAMES_MS310_UK)
            .step2Title(R.string.plugSmartPlug)
            .step2Icon(R.drawable.inset_mss_310_30)
            .step2Content(R.string.plugSmartPlugDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.step3title)
            .step3Icon(R.drawable.anim_310_uk_blink)
            .step3Content(R.string.step3sub)
            .step3Note(R.string.step3hint)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_310_reset)
            .resetContent(R.string.step3infoSubTitle)
            .connectingIcon(R.drawable.inset_mss_310_25)
            .connectFailIcon(R.drawable.inset_mss_310_24)
            .bindSuccessIcon(R.drawable.inset_mss_310_33)
            .upgradeFailIcon(R.drawable.inset_mss_310_10)
            .upgradeSuccessIcon(R.drawable.inset_mss_310_9)
            .checkMoreIcon(R.drawable.inset_mss_310_31)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.content2sub)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.livingRoomLight)
            .bindingIcon(R.drawable.inset_mss_310_32)
            .doneIcon(R.drawable.inset_mss_310_33)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .differentiateIcon(R.drawable.inset_mss_310_34)
            .build();

    /**
     * AU variant of the MSS310/MSS210 plug with ICONS_MS310_AU and AU drawables. protocolType does
     * not list it, so it gets PROTOCOL_7687, unlike the US, EU and UK plug variants.
     */
    public final static DeviceType mss310AU = new Builder()
            .models(DeviceModel.MSS310, DeviceModel.MSS210)
            .region(DeviceRegion.AU)
            .name(R.string.smartPlug)
            .icon(R.drawable.device023_au)
            .iconName("device023_au")
            .defaultName(R.string.smartPlug)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .icons(ICONS_MS310_AU)
            .iconNames(ICON_NAMES_MS310_AU)
            .step2Title(R.string.plugSmartPlug)
            .step2Icon(R.drawable.inset_mss_310_au_7)
            .step2Content(R.string.plugSmartPlugDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.step3title)
            .step3Icon(R.drawable.anim_310_au_blink)
            .step3Content(R.string.step3sub)
            .step3Note(R.string.step3hint)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_310_reset)
            .resetContent(R.string.step3infoSubTitle)
            .connectingIcon(R.drawable.inset_mss_310_au_2)
            .connectFailIcon(R.drawable.inset_mss_310_au_1)
            .bindSuccessIcon(R.drawable.inset_mss_310_au_12)
            .upgradeFailIcon(R.drawable.inset_mss_310_10)
            .upgradeSuccessIcon(R.drawable.inset_mss_310_9)
            .checkMoreIcon(R.drawable.inset_mss_310_au_8)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.content2sub)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.livingRoomLight)
            .bindingIcon(R.drawable.inset_mss_310_au_11)
            .doneIcon(R.drawable.inset_mss_310_au_12)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .differentiateIcon(R.drawable.inset_mss_310_au_13)
            .build();

    /**
     * FR variant of the MSS310/MSS210 plug with ICONS_MS310_FR, picked by find(type, region) for
     * an FR region. Like the AU variant, it is absent from protocolType's list and gets
     * PROTOCOL_7687.
     */
    public final static DeviceType mss310FR = new Builder()
            .models(DeviceModel.MSS310, DeviceModel.MSS210)
            .region(DeviceRegion.FR)
            .name(R.string.smartPlug)
            .icon(R.drawable.device023_fr)
            .iconName("device023_fr")
            .defaultName(R.string.smartPlug)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .icons(ICONS_MS310_FR)
            .iconNames(ICON_NAMES_MS310_FR)
            .step2Title(R.string.plugSmartPlug)
            .step2Icon(R.drawable.inset_mss_310_fr_7)
            .step2Content(R.string.plugSmartPlugDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.step3title)
            .step3Icon(R.drawable.anim_310_fr_blink)
            .step3Content(R.string.step3sub)
            .step3Note(R.string.step3hint)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_310_reset)
            .resetContent(R.string.step3infoSubTitle)
            .connectingIcon(R.drawable.inset_mss_310_fr_2)
            .connectFailIcon(R.drawable.inset_mss_310_fr_1)
            .bindSuccessIcon(R.drawable.inset_mss_310_fr_10)
            .upgradeFailIcon(R.drawable.inset_mss_310_10)
            .upgradeSuccessIcon(R.drawable.inset_mss_310_9)
            .checkMoreIcon(R.drawable.inset_mss_310_fr_8)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.content2sub)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.livingRoomLight)
            .bindingIcon(R.drawable.inset_mss_310_fr_9)
            .doneIcon(R.drawable.inset_mss_310_fr_10)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .differentiateIcon(R.drawable.inset_mss_310_fr_11)
            .build();

    /**
     * US type for MSS425 and the single target of findRawType for all six 42x model strings. It
     * sets no bindSuccessIcon, upgradeFailIcon, differentiateIcon or icons, so those getters
     * return 0 or null. isMultiChannel is true for it.
     */
    public final static DeviceType mss425 = new Builder()
            .models(DeviceModel.MSS425)
            .region(DeviceRegion.US)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device020)
            .iconName("device020")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_prot_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_prot_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_prot_blink_connecting)
            .connectFailIcon(R.drawable.inset_prot_connect_fail)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_prot_closer)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_prot_blink_upgrading)
            .doneIcon(R.drawable.inset_prot_install_succ)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();

    /**
     * UK type for MSS426F; both find overloads return it for "mss426f" regardless of region. Its
     * reset animation is the one shared by several 42x types, and bindSuccessIcon and
     * upgradeSuccessIcon are one drawable. isMultiChannel is true.
     */
    public final static DeviceType mss426f = new Builder()
            .models(DeviceModel.MSS426F)
            .region(DeviceRegion.UK)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device033_uk)
            .iconName("device033_uk")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_mss426f_uk_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss425f_fr_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_mss426f_uk_connecting)
            .connectFailIcon(R.drawable.inset_mss_426_f_uk_06)
            .bindSuccessIcon(R.drawable.inset_mss_425_uk_12)
            .upgradeSuccessIcon(R.drawable.inset_mss_425_uk_12)
            .checkMoreIcon(R.drawable.inset_mss_426_f_uk_05)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_mss426f_uk_binding)
            .doneIcon(R.drawable.inset_mss_426_f_uk_03)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();


    /**
     * UK type for MSS426S; both find overloads return it for "mss426s" regardless of region.
     * bindSuccessIcon, upgradeSuccessIcon and doneIcon are one drawable, and isMultiChannel is
     * true.
     */
    public final static DeviceType mss426s = new Builder()
            .models(DeviceModel.MSS426S)
            .region(DeviceRegion.UK)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device034_uk)
            .iconName("device034_uk")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_mss426s_uk_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss425f_fr_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_mss426s_uk_connecting)
            .connectFailIcon(R.drawable.inset_mss_426_s_uk_06)
            .bindSuccessIcon(R.drawable.inset_mss_426_s_uk_03)
            .upgradeSuccessIcon(R.drawable.inset_mss_426_s_uk_03)
            .checkMoreIcon(R.drawable.inset_mss_426_s_uk_05)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_mss426s_uk_binding)
            .doneIcon(R.drawable.inset_mss_426_s_uk_03)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();


    /**
     * US variant of MSS425F. Only find(type, region) returns it, when the lower-cased region
     * matches US; single-argument find maps "mss425f" to mss425FFR instead.
     */
    public final static DeviceType mss425FUS = new Builder()
            .models(DeviceModel.MSS425F)
            .region(DeviceRegion.US)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device035_us)
            .iconName("device035_us")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_mss425f_us_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss425f_fr_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_mss425f_us_connecting)
            .connectFailIcon(R.drawable.inset_mss_425_f_us_4)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_mss_425_f_us_5)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_mss425f_us_binding)
            .doneIcon(R.drawable.inset_mss_425_f_us_7)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();

    /**
     * FR variant of MSS425F. Single-argument find returns it for "mss425f", and find(type, region)
     * returns it for FR and for any region other than US or EU. Its checkMoreIcon is the same
     * inset_prot_closer used by mss425.
     */
    public final static DeviceType mss425FFR = new Builder()
            .models(DeviceModel.MSS425F)
            .region(DeviceRegion.FR)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device020_fr)
            .iconName("device020_fr")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_mss425f_fr_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss425f_fr_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_mss425f_fr_connecting)
            .connectFailIcon(R.drawable.inset_mss_425_f_fr_04)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_prot_closer)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_mss425f_fr_binding)
            .doneIcon(R.drawable.inset_mss_425_f_fr_01)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();

    /**
     * EU variant of MSS425F, registered only when App.isProduction() returns false; find(type,
     * region) still returns it for an EU region.
     */
    public final static DeviceType mss425FEU = new Builder()
            .models(DeviceModel.MSS425F)
            .region(DeviceRegion.EU)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device035_eu)
            .iconName("device035_eu")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_mss425f_eu_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss425f_fr_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_mss425f_eu_connecting)
            .connectFailIcon(R.drawable.inset_mss_425_f_eu_07)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_mss_425_f_eu_08)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_mss425f_eu_binding)
            .doneIcon(R.drawable.inset_mss_425_f_eu_11)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();

    /**
     * EU variant of MSS425E, returned by single-argument find for "mss425e" and by find(type,
     * region) for EU. bindSuccessIcon and doneIcon use the same drawable.
     */
    public final static DeviceType mss425EU = new Builder()
            .models(DeviceModel.MSS425E)
            .region(DeviceRegion.EU)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device020_eu)
            .iconName("device020_eu")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_mss425_eu_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss425_eu_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_mss425_eu_connecting)
            .connectFailIcon(R.drawable.inset_mss_425_eu_8)
            .bindSuccessIcon(R.drawable.inset_mss_425_eu_12)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_mss_425_eu_9)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_mss425_eu_binding)
            .doneIcon(R.drawable.inset_mss_425_eu_12)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();

    /**
     * US variant of MSS425E, picked by find(type, region) for a US region. It is one of the two
     * types the else branch of the registration block adds.
     */
    public final static DeviceType mss425EUS = new Builder()
            .models(DeviceModel.MSS425E)
            .region(DeviceRegion.US)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device020_us)
            .iconName("device020_us")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_mss425e_us_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss425_eu_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_mss425e_us_connecting)
            .connectFailIcon(R.drawable.inset_mss_425_e_us_06)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_mss_425_e_us_05)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_mss425e_us_binding)
            .doneIcon(R.drawable.inset_mss_425_e_us_04)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();

    /**
     * UK variant of MSS425E, picked by find(type, region) for a UK region.
     */
    public final static DeviceType mss425EUK = new Builder()
            .models(DeviceModel.MSS425E)
            .region(DeviceRegion.UK)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device020_uk)
            .iconName("device020_uk")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_mss425_uk_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss425_eu_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_mss425_uk_connecting)
            .connectFailIcon(R.drawable.inset_mss_425_uk_8)
            .bindSuccessIcon(R.drawable.inset_mss_425_uk_12)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_mss_425_uk_9)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_mss425_uk_binding)
            .doneIcon(R.drawable.inset_mss_425_uk_12)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();

    /**
     * UK type for MSS420F. Both find overloads return it for "mss420f". find(type, region) also
     * returns it for "mss425e" when the region is none of EU, UK or US, so that lookup can answer
     * with a type whose getType is MSS420F.
     */
    public final static DeviceType mss420FUK = new Builder()
            .models(DeviceModel.MSS420F)
            .region(DeviceRegion.UK)
            .name(R.string.smartSurgeProtector)
            .icon(R.drawable.device032_uk)
            .iconName("device032_uk")
            .defaultName(R.string.smartSurgeProtector)
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .step2Title(R.string.plugSmartProtector)
            .step2Icon(R.drawable.inset_prot_plug)
            .step2Content(R.string.plugSmartProtectorDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.plugSmartProtector)
            .step3Icon(R.drawable.anim_mss420f_uk_blink)
            .step3Content(R.string.protFlashDesc)
            .step3Note(R.string.protFlashNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_mss425f_fr_reset)
            .resetContent(R.string.protResetDesc)
            .connectingIcon(R.drawable.anim_mss420f_uk_connecting)
            .connectFailIcon(R.drawable.inset_mss_420_f_uk_4)
            .bindSuccessIcon(R.drawable.inset_mss_420_f_uk_7)
            .upgradeSuccessIcon(R.drawable.icon_update_success)
            .checkMoreIcon(R.drawable.inset_mss_420_f_uk_5)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.protResetDesc)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.officeSurgeProtector)
            .bindingIcon(R.drawable.anim_mss420f_uk_binding)
            .doneIcon(R.drawable.inset_mss_420_f_uk_7)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_425)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_425)
            .failStr5(R.string.install_str5)
            .build();

    /**
     * Region-neutral (UN) type for MSL100, MSL110 and MSL120. It is the only constant whose models
     * include MSL100 without MSS110, so getLayoutType returns 1 for it alone. All three lookups
     * map "msl100", "msl100r", "msl110" and "msl120" to it. Its ssid and ssidPrefix use the bulb
     * resources rather than the plug ones.
     */
    public final static DeviceType msl110 = new Builder()
            .models(DeviceModel.MSL100, DeviceModel.MSL110, DeviceModel.MSL120)
            .region(DeviceRegion.UN)
            .name(R.string.bulbDefaultName)
            .icon(R.drawable.device036)
            .iconName("device036")
            .defaultName(R.string.bulbDefaultName)
            .ssid(R.string.bulbSSIDTemplate)
            .ssidPrefix(R.string.ssidPrefixBulb)
            .icons(ICONS_MSL110)
            .iconNames(ICON_NAMES_MSL110)
            .step2Title(R.string.installLBTitle)
            .step2Icon(R.drawable.inset_msl_120_12)
            .step2Content(R.string.installLBContent)
            .step2Note(R.string.installLBNote)
            .step3Title(R.string.installLBStep3Title)
            .step3Icon(R.drawable.anim_lb_blink)
            .step3Content(R.string.installLBStep3Content)
            .step3Note(R.string.installLBStep3Trouble)
            .resetTitle(R.string.installLBResetTitle)
            .resetIcon(R.drawable.anim_lb_reset)
            .resetContent(R.string.installLBResetContent)
            .connectingIcon(R.drawable.inset_msl_120_1)
            .connectFailIcon(R.drawable.inset_msl_120_2)
            .bindSuccessIcon(R.drawable.inset_msl_120_7)
            .upgradeSuccessIcon(R.drawable.inset_msl_120_7)
            .checkMoreIcon(R.drawable.inset_msl_120_11)
            .tsStep1Title(R.string.tsLBStep1Title)
            .tsStep1Content(R.string.tsLBStep1Content)
            .tsStep2Title(R.string.tsLBStep2Title)
            .tsStep2Content(R.string.tsLBStep2Content)
            .tsStep3Title(R.string.tsLBStep3Title)
            .tsStep3Content(R.string.tsLBStep3Content)
            .nameDeviceContent(R.string.livingRoomLight)
            .failStr1(R.string.install_str1_msl120)
            .failStr2(R.string.install_str7_msl120)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_ifTheLEDIFGR_msl120)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.inset_msl_120_3)
            .doneIcon(R.drawable.inset_msl_120_7)
            .build();

    /**
     * US type for MSL320, the only constant that sets connectTitle, connectDesc and connectIcon.
     * It sets ssidPrefix before ssid, which has no effect because each call writes its own field.
     * It is added to DEVICE_TYPE_LIST only inside the double-guarded branch of the registration
     * block, though all three lookups return it for "msl320".
     */
    public final static DeviceType msl320 = new Builder()
            .models(DeviceModel.MSL320)
            .region(DeviceRegion.US)
            .name(R.string.smartLightStrip)
            .icon(R.drawable.device021_un)
            .iconName("device021_un")
            .defaultName(R.string.smartLightStrip)
            .ssidPrefix(R.string.ssidPrefixLightStrip)
            .ssid(R.string.bulbSSIDTemplateLightStrip)
            .step2Title(R.string.plugInSmartStrip)
            .step2Icon(R.drawable.inset_strip_plug_in)
            .step2Content(R.string.plugInSmartStrip)
            .step2Note(R.string.space)
            .step3Title(R.string.powerUpLightStrip)
            .step3Icon(R.drawable.anim_strip_blink)
            .step3Content(R.string.powerUpLightStripDesc)
            .step3Note(R.string.myLightStripDidntBlink)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_strip_reset)
            .resetContent(R.string.lightStripResetDesc)
            .connectingIcon(R.drawable.inset_strip_connecting)
            .connectFailIcon(R.drawable.inset_strip_connect_fail)
            .bindSuccessIcon(R.drawable.inset_strip_upgrade_succ)
            .upgradeFailIcon(R.drawable.inset_strip_upgrade_fail)
            .checkMoreIcon(R.drawable.inset_strip_closer_router)
            .tsStep1Title(R.string.tsLBStep1Title)
            .tsStep1Content(R.string.tsLBStep1Content)
            .tsStep2Title(R.string.tsLBStep2Title)
            .tsStep2Content(R.string.tsLBStep2Content)
            .tsStep3Title(R.string.tsLBStep3Title)
            .tsStep3Content(R.string.tsLBStep3Content)
            .nameDeviceContent(R.string.livingRoomLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .connectTitle(R.string.connectLightStrip)
            .connectDesc(R.string.connectLightStripDesc)
            .connectIcon(R.drawable.inset_strip_first)
            .bindingIcon(R.drawable.inset_strip_upgrading)
            .doneIcon(R.drawable.inset_strip_done)
            .build();

    /**
     * US type for MSL420, with the bulb SSID resources and its own page drawables. It is
     * registered under the same guard as msl320, and all three lookups return it for "msl420".
     */
    public final static DeviceType msl420 = new Builder()
            .models(DeviceModel.MSL420)
            .region(DeviceRegion.US)
            .name(R.string.smartAmbientLight)
            .icon(R.drawable.device037)
            .iconName("device037")
            .defaultName(R.string.smartAmbientLight)
            .ssidPrefix(R.string.ssidPrefixBulb)
            .ssid(R.string.bulbSSIDTemplate)
            .step2Title(R.string.connectAmbientLight)
            .step2Icon(R.drawable.inset_msl_420_1)
            .step2Content(R.string.connectAmbientLightDesc)
            .step2Note(R.string.space)
            .step3Title(R.string.powerUpAmbientLight)
            .step3Icon(R.drawable.anim_ambient_blink)
            .step3Content(R.string.powerUpAmbientLightDesc)
            .step3Note(R.string.powerUpAmbientLightNote)
            .resetTitle(R.string.step3infoTitle)
            .resetIcon(R.drawable.anim_ambient_reset)
            .resetContent(R.string.resetAmbientLightDesc)
            .connectingIcon(R.drawable.anim_ambient_connecting)
            .connectFailIcon(R.drawable.inset_msl_420_9)
            .bindSuccessIcon(R.drawable.inset_msl_420_12)
            .upgradeFailIcon(R.drawable.inset_strip_upgrade_fail)
            .checkMoreIcon(R.drawable.inset_msl_420_8)
            .tsStep1Title(R.string.tsLBStep1Title)
            .tsStep1Content(R.string.tsLBStep1Content)
            .tsStep2Title(R.string.tsLBStep2Title)
            .tsStep2Content(R.string.tsLBStep2Content)
            .tsStep3Title(R.string.tsLBStep3Title)
            .tsStep3Content(R.string.tsLBStep3Content)
            .nameDeviceContent(R.string.smartAmbientLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.inset_msl_420_11)
            .doneIcon(R.drawable.inset_msl_420_12)
            .build();

    /**
     * US wall-switch type for MSS510, MSS510S and MSS510K, one of the types that set step2BtnText
     * and step2SecondaryBtn. findRawType also folds "mss510h", "mss520h" and "mss530h" into it,
     * whereas both find overloads return the separate H types for those strings.
     */
    public final static DeviceType mss510 = new Builder()
            .models(DeviceModel.MSS510, DeviceModel.MSS510S, DeviceModel.MSS510K)
            .region(DeviceRegion.US)
            .name(R.string.smartWallSwitch)
            .icon(R.drawable.device022)
            .iconName("device022")
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .defaultName(R.string.smartWallSwitch)
            .step2Title(R.string.turnOnCB)
            .step2Icon(R.drawable.inset_mss510_11)
            .step2Content(R.string.turnOnCBDesc)
            .step2Note(R.string.space)
            .step2BtnText(R.string.connectToWifi)
            .step2SecondaryBtn(R.string.connectItLater)
            .step3Title(R.string.checkTWFL)
            .step3Icon(R.drawable.anim_wall_switch_blink)
            .step3Content(R.string.checkTWFLDesc)
            .step3Note(R.string.theLINBG)
            .resetTitle(R.string.startConfiguration)
            .resetIcon(R.drawable.anim_wall_switch_reset)
            .resetContent(R.string.startConfigurationDesc)
            .connectingIcon(R.drawable.anim_wall_switch_connecting)
            .connectFailIcon(R.drawable.inset_mss510_15)
            .bindSuccessIcon(R.drawable.inset_mss510_20)
            .upgradeFailIcon(R.drawable.inset_mss510_18)
            .upgradeSuccessIcon(R.drawable.inset_mss510_19)
            .checkMoreIcon(R.drawable.inset_mss510_16)
            .tsStep1Title(R.string.space)
            .tsStep1Content(R.string.pleaseCheckTheLEDLTT)
            .tsStep2Title(R.string.ifTheLEDifgsops)
            .tsStep2Content(R.string.startOverTIPAATITCP)
            .tsStep3Title(R.string.ifTheLEDIFGR)
            .tsStep3Content(R.string.yourDeviceMayABIOYHW)
            .nameDeviceContent(R.string.bedroomLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.ifTheLEDifgsops)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.ifTheLEDIFGR)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.anim_wall_switch_binding)
            .doneIcon(R.drawable.inset_mss510_20)
            .build();

    /**
     * Region-neutral type for MSS710. tsStep1Title and tsStep1Content are each set twice, and the
     * later call wins, leaving content1title and content1sub. step2SecondaryBtn is the space
     * string, where the 510 switches use connectItLater.
     */
    public final static DeviceType mss710 = new Builder()
            .models(DeviceModel.MSS710)
            .region(DeviceRegion.UN)
            .name(R.string.smartSwitch)
            .icon(R.drawable.device027_un)
            .iconName("device027_un")
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .defaultName(R.string.smartSwitch)
            .step2Title(R.string.turnOnPower)
            .step2Icon(R.drawable.anim_turn_on_power)
            .step2Content(R.string.turnOnPowerDesc)
            .step2Note(R.string.space)
            .step2BtnText(R.string.next)
            .step2SecondaryBtn(R.string.space)
            .step3Title(R.string.step3title)
            .step3Icon(R.drawable.anim_mss710_blink)
            .step3Content(R.string.inAbout5secondsLed)
            .step3Note(R.string.step3hint)
            .resetTitle(R.string.startConfiguration)
            .resetIcon(R.drawable.anim_mss710_reset)
            .resetContent(R.string.mss710resetContent)
            .connectingIcon(R.drawable.anim_mss710_connecting)
            .connectFailIcon(R.drawable.inset_mss_710_10)
            .bindSuccessIcon(R.drawable.inset_mss_710_08)
            .upgradeFailIcon(R.drawable.inset_mss510_18)
            .upgradeSuccessIcon(R.drawable.inset_mss510_19)
            .checkMoreIcon(R.drawable.inset_mss_710_09)
            .tsStep1Title(R.string.space)
            .tsStep1Content(R.string.pleaseCheckTheLEDLTT)
            .tsStep1Title(R.string.content1title)
            .tsStep1Content(R.string.content1sub)
            .tsStep2Title(R.string.content2title)
            .tsStep2Content(R.string.content2sub)
            .tsStep3Title(R.string.content3title)
            .tsStep3Content(R.string.content3sub)
            .nameDeviceContent(R.string.bedroomLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str2)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.anim_mss710_binding)
            .doneIcon(R.drawable.inset_mss_710_08)
            .build();

    /**
     * EU type for MSS510H, listed in both MSS510H_LIST and DEVICE_TYPE_LIST. It shares
     * connectingIcon with mss510H_UK, so equals treats the two as equal, which affects removeAll
     * in getRegionDeviceList. Both find overloads return it for "mss510h" whatever the region.
     */
    public final static DeviceType mss510H = new Builder()
            .models(DeviceModel.MSS510H)
            .region(DeviceRegion.EU)
            .name(R.string.smartWallSwitch)
            .icon(R.drawable.device028_eu)
            .iconName("device028_eu")
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .defaultName(R.string.smartWallSwitch)
            .step2Title(R.string.turnOnCB)
            .step2Icon(R.drawable.inset_mss510_11)
            .step2Content(R.string.turnOnCBDesc)
            .step2Note(R.string.space)
            .step2BtnText(R.string.connectToWifi)
            .step2SecondaryBtn(R.string.connectItLater)
            .step3Title(R.string.checkTWFLMSS510H)
            .step3Icon(R.drawable.anim_510h_blink)
            .step3Content(R.string.checkTWFLDescMSS510H)
            .step3Note(R.string.theLINBGMSS510H)
            .resetTitle(R.string.startConfiguration)
            .resetIcon(R.drawable.anim_510h_reset)
            .resetContent(R.string.startConfigurationDesc25x0h)
            .connectingIcon(R.drawable.anim_510h_connecting)
            .connectFailIcon(R.drawable.inset_mss_510_h_12)
            .bindSuccessIcon(R.drawable.inset_mss_510_h_13)
            .upgradeFailIcon(R.drawable.inset_mss_510_h_6)
            .upgradeSuccessIcon(R.drawable.inset_mss510_19)
            .checkMoreIcon(R.drawable.inset_mss_510_h_10)
            .tsStep1Title(R.string.space)
            .tsStep1Content(R.string.pleaseCheckTheLEDLTT)
            .tsStep2Title(R.string.install_str7_5x0)
            .tsStep2Content(R.string.startOverTIPAATITCP)
            .tsStep3Title(R.string.install_str4_5x0)
            .tsStep3Content(R.string.yourDeviceMayABIOYHW)
            .nameDeviceContent(R.string.bedroomLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_5x0)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_5x0)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.anim_510h_binding)
            .doneIcon(R.drawable.inset_mss_510_h_13)
            .build();

    /**
     * EU type for MSS520H. Unlike mss510H, its reset text is startConfigurationDesc5x0h. It goes
     * into MSS510H_LIST but not DEVICE_TYPE_LIST, and both find overloads return it for "mss520h".
     */
    public final static DeviceType mss520H = new Builder()
            .models(DeviceModel.MSS520H)
            .region(DeviceRegion.EU)
            .name(R.string.smartWallSwitch)
            .icon(R.drawable.device029_eu)
            .iconName("device029_eu")
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .defaultName(R.string.smartWallSwitch)
            .step2Title(R.string.turnOnCB)
            .step2Icon(R.drawable.inset_mss510_11)
            .step2Content(R.string.turnOnCBDesc)
            .step2Note(R.string.space)
            .step2BtnText(R.string.connectToWifi)
            .step2SecondaryBtn(R.string.connectItLater)
            .step3Title(R.string.checkTWFLMSS510H)
            .step3Icon(R.drawable.anim_520h_blink)
            .step3Content(R.string.checkTWFLDescMSS510H)
            .step3Note(R.string.theLINBGMSS510H)
            .resetTitle(R.string.startConfiguration)
            .resetIcon(R.drawable.anim_520h_reset)
            .resetContent(R.string.startConfigurationDesc5x0h)
            .connectingIcon(R.drawable.anim_520h_connecting)
            .connectFailIcon(R.drawable.inset_mss_520_h_12)
            .bindSuccessIcon(R.drawable.inset_mss_520_h_13)
            .upgradeFailIcon(R.drawable.inset_mss_520_h_6)
            .upgradeSuccessIcon(R.drawable.inset_mss510_19)
            .checkMoreIcon(R.drawable.inset_mss_520_h_10)
            .tsStep1Title(R.string.space)
            .tsStep1Content(R.string.pleaseCheckTheLEDLTT)
            .tsStep2Title(R.string.install_str7_5x0)
            .tsStep2Content(R.string.startOverTIPAATITCP)
            .tsStep3Title(R.string.install_str4_5x0)
            .tsStep3Content(R.string.yourDeviceMayABIOYHW)
            .nameDeviceContent(R.string.bedroomLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_5x0)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_5x0)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.anim_520h_binding)
            .doneIcon(R.drawable.inset_mss_520_h_13)
            .build();

    /**
     * EU type for MSS530H, built like mss520H with its own 530h drawables. It goes into
     * MSS510H_LIST only, and both find overloads return it for "mss530h".
     */
    public final static DeviceType mss530H = new Builder()
            .models(DeviceModel.MSS530H)
            .region(DeviceRegion.EU)
            .name(R.string.smartWallSwitch)
            .icon(R.drawable.device030_eu)
            .iconName("device030_eu")
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .defaultName(R.string.smartWallSwitch)
            .step2Title(R.string.turnOnCB)
            .step2Icon(R.drawable.inset_mss510_11)
            .step2Content(R.string.turnOnCBDesc)
            .step2Note(R.string.space)
            .step2BtnText(R.string.connectToWifi)
            .step2SecondaryBtn(R.string.connectItLater)
            .step3Title(R.string.checkTWFLMSS510H)
            .step3Icon(R.drawable.anim_530h_blink)
            .step3Content(R.string.checkTWFLDescMSS510H)
            .step3Note(R.string.theLINBGMSS510H)
            .resetTitle(R.string.startConfiguration)
            .resetIcon(R.drawable.anim_530h_reset)
            .resetContent(R.string.startConfigurationDesc5x0h)
            .connectingIcon(R.drawable.anim_530h_connecting)
            .connectFailIcon(R.drawable.inset_mss_530_h_12)
            .bindSuccessIcon(R.drawable.inset_mss_530_h_13)
            .upgradeFailIcon(R.drawable.inset_mss_530_h_6)
            .upgradeSuccessIcon(R.drawable.inset_mss510_19)
            .checkMoreIcon(R.drawable.inset_mss_530_h_10)
            .tsStep1Title(R.string.space)
            .tsStep1Content(R.string.pleaseCheckTheLEDLTT)
            .tsStep2Title(R.string.install_str7_5x0)
            .tsStep2Content(R.string.startOverTIPAATITCP)
            .tsStep3Title(R.string.install_str4_5x0)
            .tsStep3Content(R.string.yourDeviceMayABIOYHW)
            .nameDeviceContent(R.string.bedroomLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_5x0)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_5x0)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.anim_530h_binding)
            .doneIcon(R.drawable.inset_mss_530_h_13)
            .build();

    /**
     * UK counterpart of mss510H with identical resources, including the EU main icon, differing
     * only in region, so UK filtering offers it. No lookup method returns it; "mss510h" always
     * resolves to mss510H.
     */
    public final static DeviceType mss510H_UK = new Builder()
            .models(DeviceModel.MSS510H)
            .region(DeviceRegion.UK)
            .name(R.string.smartWallSwitch)
            .icon(R.drawable.device028_eu)
            .iconName("device028_eu")
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .defaultName(R.string.smartWallSwitch)
            .step2Title(R.string.turnOnCB)
            .step2Icon(R.drawable.inset_mss510_11)
            .step2Content(R.string.turnOnCBDesc)
            .step2Note(R.string.space)
            .step2BtnText(R.string.connectToWifi)
            .step2SecondaryBtn(R.string.connectItLater)
            .step3Title(R.string.checkTWFLMSS510H)
            .step3Icon(R.drawable.anim_510h_blink)
            .step3Content(R.string.checkTWFLDescMSS510H)
            .step3Note(R.string.theLINBGMSS510H)
            .resetTitle(R.string.startConfiguration)
            .resetIcon(R.drawable.anim_510h_reset)
            .resetContent(R.string.startConfigurationDesc25x0h)
            .connectingIcon(R.drawable.anim_510h_connecting)
            .connectFailIcon(R.drawable.inset_mss_510_h_12)
            .bindSuccessIcon(R.drawable.inset_mss_510_h_13)
            .upgradeFailIcon(R.drawable.inset_mss_510_h_6)
            .upgradeSuccessIcon(R.drawable.inset_mss510_19)
            .checkMoreIcon(R.drawable.inset_mss_510_h_10)
            .tsStep1Title(R.string.space)
            .tsStep1Content(R.string.pleaseCheckTheLEDLTT)
            .tsStep2Title(R.string.install_str7_5x0)
            .tsStep2Content(R.string.startOverTIPAATITCP)
            .tsStep3Title(R.string.install_str4_5x0)
            .tsStep3Content(R.string.yourDeviceMayABIOYHW)
            .nameDeviceContent(R.string.bedroomLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_5x0)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_5x0)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.anim_510h_binding)
            .doneIcon(R.drawable.inset_mss_510_h_13)
            .build();

    /**
     * UK counterpart of mss520H, with the same resources and only the region changed; the shared
     * connectingIcon makes equals treat it as equal to mss520H.
     */
    public final static DeviceType mss520H_UK = new Builder()
            .models(DeviceModel.MSS520H)
            .region(DeviceRegion.UK)
            .name(R.string.smartWallSwitch)
            .icon(R.drawable.device029_eu)
            .iconName("device029_eu")
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .defaultName(R.string.smartWallSwitch)
            .step2Title(R.string.turnOnCB)
            .step2Icon(R.drawable.inset_mss510_11)
            .step2Content(R.string.turnOnCBDesc)
            .step2Note(R.string.space)
            .step2BtnText(R.string.connectToWifi)
            .step2SecondaryBtn(R.string.connectItLater)
            .step3Title(R.string.checkTWFLMSS510H)
            .step3Icon(R.drawable.anim_520h_blink)
            .step3Content(R.string.checkTWFLDescMSS510H)
            .step3Note(R.string.theLINBGMSS510H)
            .resetTitle(R.string.startConfiguration)
            .resetIcon(R.drawable.anim_520h_reset)
            .resetContent(R.string.startConfigurationDesc5x0h)
            .connectingIcon(R.drawable.anim_520h_connecting)
            .connectFailIcon(R.drawable.inset_mss_520_h_12)
            .bindSuccessIcon(R.drawable.inset_mss_520_h_13)
            .upgradeFailIcon(R.drawable.inset_mss_520_h_6)
            .upgradeSuccessIcon(R.drawable.inset_mss510_19)
            .checkMoreIcon(R.drawable.inset_mss_520_h_10)
            .tsStep1Title(R.string.space)
            .tsStep1Content(R.string.pleaseCheckTheLEDLTT)
            .tsStep2Title(R.string.install_str7_5x0)
            .tsStep2Content(R.string.startOverTIPAATITCP)
            .tsStep3Title(R.string.install_str4_5x0)
            .tsStep3Content(R.string.yourDeviceMayABIOYHW)
            .nameDeviceContent(R.string.bedroomLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_5x0)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_5x0)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.anim_520h_binding)
            .doneIcon(R.drawable.inset_mss_520_h_13)
            .build();

    /**
     * UK counterpart of mss530H, with the same resources and only the region changed; equals
     * treats it as equal to mss530H through the shared connectingIcon.
     */
    public final static DeviceType mss530H_UK = new Builder()
            .models(DeviceModel.MSS530H)
            .region(DeviceRegion.UK)
            .name(R.string.smartWallSwitch)
            .icon(R.drawable.device030_eu)
            .iconName("device030_eu")
            .ssid(R.string.ssidSmartPlug)
            .ssidPrefix(R.string.ssidPrefixPlug)
            .defaultName(R.string.smartWallSwitch)
            .step2Title(R.string.turnOnCB)
            .step2Icon(R.drawable.inset_mss510_11)
            .step2Content(R.string.turnOnCBDesc)
            .step2Note(R.string.space)
            .step2BtnText(R.string.connectToWifi)
            .step2SecondaryBtn(R.string.connectItLater)
            .step3Title(R.string.checkTWFLMSS510H)
            .step3Icon(R.drawable.anim_530h_blink)
            .step3Content(R.string.checkTWFLDescMSS510H)
            .step3Note(R.string.theLINBGMSS510H)
            .resetTitle(R.string.startConfiguration)
            .resetIcon(R.drawable.anim_530h_reset)
            .resetContent(R.string.startConfigurationDesc5x0h)
            .connectingIcon(R.drawable.anim_530h_connecting)
            .connectFailIcon(R.drawable.inset_mss_530_h_12)
            .bindSuccessIcon(R.drawable.inset_mss_530_h_13)
            .upgradeFailIcon(R.drawable.inset_mss_530_h_6)
            .upgradeSuccessIcon(R.drawable.inset_mss510_19)
            .checkMoreIcon(R.drawable.inset_mss_530_h_10)
            .tsStep1Title(R.string.space)
            .tsStep1Content(R.string.pleaseCheckTheLEDLTT)
            .tsStep2Title(R.string.install_str7_5x0)
            .tsStep2Content(R.string.startOverTIPAATITCP)
            .tsStep3Title(R.string.install_str4_5x0)
            .tsStep3Content(R.string.yourDeviceMayABIOYHW)
            .nameDeviceContent(R.string.bedroomLight)
            .failStr1(R.string.install_str1)
            .failStr2(R.string.install_str7_5x0)
            .failStr3(R.string.install_str3)
            .failStr4(R.string.install_str4_5x0)
            .failStr5(R.string.install_str5)
            .bindingIcon(R.drawable.anim_530h_binding)
            .doneIcon(R.drawable.inset_mss_530_h_13)
            .build();

    /**
     * Maps a model string to a constant without regard to region, so each multi-region family
     * resolves to one fixed variant: "mss310" and "mss210" give the US mss310, "mss425e" gives
     * mss425EU and "mss425f" gives mss425FFR. Matching is exact and case-sensitive, so "MSS310"
     * falls to the default mss110. A null type throws NullPointerException from the String switch.
     */
    public static DeviceType find(String type) {
        DeviceType deviceType;
        switch (type) {
            case "mss110":
                deviceType = mss110;
                break;
            // mss110l shares mss110's configuration, whose models list already includes MSS110L.
            case "mss110l":
                deviceType = mss110;
                break;
            // The grouped labels fall through to one assignment; "msl100r" is not among msl110's
            // three models but still maps here.
            case "msl120":
            case "msl110":
            case "msl100":
            case "msl100r":
                deviceType = msl110;
                break;
            // Fixed to the EU variant here; find(type, region) chooses among EU, UK and US
            // instead.
            case "mss425e":
                deviceType = mss425EU;
                break;
            case "mss420f":
                deviceType = mss420FUK;
                break;
            case "mss426f":
                deviceType = mss426f;
                break;
            case "mss426s":
                deviceType = mss426s;
                break;
            case "mss425":
                deviceType = mss425;
                break;
            // Each H switch string has its own EU type here, while findRawType folds all three
            // into mss510.
            case "mss510h":
                deviceType = mss510H;
                break;
            case "mss520h":
                deviceType = mss520H;
                break;
            case "mss530h":
                deviceType = mss530H;
                break;
            // Fixed to the FR variant, which is also the fallback of the region-aware overload.
            case "mss425f":
                deviceType = mss425FFR;
                break;
            // Both strings map to the US plug; regional plug variants are reachable only through
            // find(type, region).
            case "mss210":
            case "mss310":
                deviceType = mss310;
                break;
            case "mss310h":
                deviceType = mss310H;
                break;
            case "mss510":
            case "mss510k":
            case "mss510s":
                deviceType = mss510;
                break;
            case "mss710":
                deviceType = mss710;
                break;
            case "msl320":
                deviceType = msl320;
                break;

            case "msl420":
                deviceType = msl420;
                break;
            case "mss620":
                deviceType = mss620;
                break;
            // Unknown strings, including an empty one, fall back to mss110 instead of null, so
            // callers get a usable type but cannot tell an unrecognised string from a real mss110
            // result.
            default:
                deviceType = mss110;
                break;
        }
        return deviceType;
    }

    /**
     * Like find(String), but it resolves the mss425e, mss425f, mss210/mss310 and mss620 families
     * by region. The region is lower-cased before it is compared with DeviceRegion's toString, so
     * a match needs that string to be lower case. region is dereferenced only in those four
     * branches: a null region throws NullPointerException there and is ignored for every other
     * type.
     */
    public static DeviceType find(String type, String region) {
        DeviceType deviceType;
        switch (type) {
            case "mss110":
                deviceType = mss110;
                break;
            // Same as the single-argument overload: the region plays no part for mss110l.
            case "mss110l":
                deviceType = mss110;
                break;
            case "msl120":
            case "msl110":
            case "msl100":
            case "msl100r":
                deviceType = msl110;
                break;
            case "mss425":
                deviceType = mss425;
                break;
            case "mss426f":
                deviceType = mss426f;
                break;
            case "mss426s":
                deviceType = mss426s;
                break;
            case "mss425e":
                // Example: "mss425e" gives mss425EU when the region equals EU's string, mss425EUK
                // for UK's and mss425EUS for US's. Any other region drops to mss420FUK, a
                // different model.
                if (region.toLowerCase().equals(DeviceRegion.EU.toString())) {
                    deviceType = mss425EU;
                } else if (region.toLowerCase().equals(DeviceRegion.UK.toString())) {
                    deviceType = mss425EUK;
                } else if (region.toLowerCase().equals(DeviceRegion.US.toString())) {
                    deviceType = mss425EUS;
                } else {
                    deviceType = mss420FUK;
                }
                break;
            case "mss420f":
                deviceType = mss420FUK;
                break;
            case "mss425f":
                // For "mss425f" the unmatched default is mss425FFR, the same variant
                // single-argument find returns, so FR and unrecognised regions behave alike.
                if (region.toLowerCase().equals(DeviceRegion.FR.toString())) {
                    deviceType = mss425FFR;
                } else if (region.toLowerCase().equals(DeviceRegion.US.toString())) {
                    deviceType = mss425FUS;
                } else if (region.toLowerCase().equals(DeviceRegion.EU.toString())) {
                    deviceType = mss425FEU;
                } else {
                    deviceType = mss425FFR;
                }
                break;
            // The H switches ignore region, so a UK region still gets the EU mss510H rather than
            // mss510H_UK.
            case "mss510h":
                deviceType = mss510H;
                break;
            case "mss520h":
                deviceType = mss520H;
                break;
            case "mss530h":
                deviceType = mss530H;
                break;
            case "mss210":
            case "mss310":
                // Checks EU, UK, AU and FR in order; anything else, including US, yields the US
                // mss310. IT is not checked, so "mss310" with an IT region gives mss310 rather
                // than mss310H.
                if (region.toLowerCase().equals(DeviceRegion.EU.toString())) {
                    deviceType = mss310EU;
                } else if (region.toLowerCase().equals(DeviceRegion.UK.toString())) {
                    deviceType = mss310UK;
                } else if (region.toLowerCase().equals(DeviceRegion.AU.toString())) {
                    deviceType = mss310AU;
                } else if (region.toLowerCase().equals(DeviceRegion.FR.toString())) {
                    deviceType = mss310FR;
                } else {
                    deviceType = mss310;
                }
                break;
            case "mss310h":
                deviceType = mss310H;
                break;
            case "mss510":
            case "mss510k":
            case "mss510s":
                deviceType = mss510;
                break;
            case "mss710":
                deviceType = mss710;
                break;
            case "msl320":
                deviceType = msl320;
                break;
            case "msl420":
                deviceType = msl420;
                break;
            case "mss620":
                // EU picks its own variant, and any other region, including US, picks mss620.
                if (region.toLowerCase().equals(DeviceRegion.US.toString())) {
                    deviceType = mss620;
                } else if (region.toLowerCase().equals(DeviceRegion.EU.toString())) {
                    deviceType = mss620EU;
                } else {
                    deviceType = mss620;
                }
                break;
            // Same fallback as the single-argument overload: unknown strings yield mss110.
            default:
                deviceType = mss110;
                break;
        }
        return deviceType;
    }

    /**
     * Two DeviceTypes are equal when their connectingIcon resource IDs match; no other field takes
     * part. Distinct constants that share a connecting animation, such as mss510H and mss510H_UK,
     * therefore compare equal, and both protocolType and List.removeAll in getRegionDeviceList
     * rely on this.
     */
    @Override
    public boolean equals(Object o) {
        boolean result = true;
        // Identity check first: a constant compared with itself is equal without reading any
        // field.
        if (o == this) {
            return true;
        } else {
            // instanceof is false for null, so equals(null) returns false through the else branch.
            if (o instanceof DeviceType) {
                // Reads the other side through its getter and this side through the field; both
                // are ints, so != compares values.
                if (((DeviceType) o).getConnectingIcon() != connectingIcon) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    /**
     * To use [7687] or [7688];
     *
     * @return Protocol
     */
    public ProtocolType protocolType() {
        // Uses equals, not identity, so the test matches any DeviceType whose connectingIcon
        // equals that of one of these five constants. mss310AU, mss310FR and mss310H are absent,
        // so those plug variants get PROTOCOL_7687.
        if (equals(DeviceType.mss110) || equals(DeviceType.mss110_jp) || equals(DeviceType.mss310) ||
                equals(DeviceType.mss310EU) || equals(DeviceType.mss310UK)) {
            return ProtocolType.PROTOCOL_7688;
        } else {
            return ProtocolType.PROTOCOL_7687;
        }
    }

    /**
     * Maps a model string to one representative constant per product family, ignoring regional and
     * H variants: every 42x string becomes mss425, the 510 and 5x0h switch strings become mss510,
     * and "mss310h" becomes mss310. "mss110l" has no case and reaches mss110 through the default.
     * Matching is exact and case-sensitive, as in find.
     */
    public static DeviceType findRawType(String type) {
        DeviceType deviceType;
        switch (type) {
            case "mss110":
                deviceType = mss110;
                break;
            case "msl120":
            case "msl110":
            case "msl100":
            case "msl100r":
                deviceType = msl110;
                break;
            // All switch strings, H models included, collapse to the US mss510.
            case "mss510":
            case "mss510k":
            case "mss510h":
            case "mss510s":
            case "mss520h":
            case "mss530h":
                deviceType = mss510;
                break;
            case "mss710":
                deviceType = mss710;
                break;
            case "msl320":
                deviceType = msl320;
                break;

            case "msl420":
                deviceType = msl420;
                break;
            // All six surge-protector strings collapse to the US mss425, whichever model or region
            // they name.
            case "mss425f":
            case "mss420f":
            case "mss426f":
            case "mss426s":
            case "mss425e":
            case "mss425":
                deviceType = mss425;
                break;
            // mss310h joins the plug family here, although both find overloads give it its own IT
            // type.
            case "mss310":
            case "mss210":
            case "mss310h":
                deviceType = mss310;
                break;
            case "mss620":
                deviceType = mss620;
                break;
            default:
                deviceType = mss110;
                break;
        }
        return deviceType;
    }

    /**
     * With localRegionOnly true, returns the types offered for the locale's region. With false,
     * returns all types minus those, meaning the types of other regions, in getDeviceTypeList
     * order.
     */
    public static List<DeviceType> getRegionDeviceList(boolean localRegionOnly) {
        List<DeviceType> regionDevices;

        if ("com.branenia.branenia".equals("com.branenia.ematic")) {
            return DEVICE_TYPE_LIST;
        }
        // The local set is computed first even when localRegionOnly is false, because it is what
        // gets subtracted below.
        regionDevices = getLocaleRegionDeviceTypes();
        if (!localRegionOnly) {
            // getDeviceTypeList re-sorts DEVICE_TYPE_LIST in place as a side effect and hands back
            // a copy, so the removeAll below never touches the master list.
            List<DeviceType> deviceTypeList = getDeviceTypeList();
            // removeAll drops every element equal to any local type, and equality is by
            // connectingIcon. Example: under a locale mapped to EU, mss510H is local, so
            // mss510H_UK, which equals it, is also removed from the other-regions list; under a UK
            // locale the reverse happens.
            deviceTypeList.removeAll(regionDevices);
            regionDevices = deviceTypeList;
        }

        return regionDevices;
    }

    /**
     * Builds the types offered for the locale country. IT and FR get region-neutral, EU and their
     * own country's types; CN gets the master list; every other country is mapped to one
     * DeviceRegion, US by default, and gets UN types plus that region's. The loops walk
     * DEVICE_TYPE_LIST, so the result keeps whatever order the last getDeviceTypeList sort left,
     * or registration order before any sort.
     */
    @NonNull
    private static List<DeviceType> getLocaleRegionDeviceTypes() {
        // The branches below compare this string partly with lower-cased region strings (IT, FR,
        // AU) and partly with DeviceRegion's string unchanged (US, JP, CN, HK), so which branch a
        // code reaches depends on its letter case. A null country throws NullPointerException at
        // the first comparison.
        String region = LocaleSettings.getInstance().getLocaleCountry();
        // A fresh list for every branch except CN, so callers may modify the result in those
        // cases.
        List<DeviceType> regionDevices = new ArrayList<>();

        // Example: when the country equals IT's lower-cased string, the result before any sort is
        // mss310EU, mss310H, mss425EU, mss510H, mss710 and msl110, plus mss425FEU and mss620EU
        // when those are registered.
        if (region.equals(DeviceRegion.IT.toString().toLowerCase())) {
            for (DeviceType item : DEVICE_TYPE_LIST) {
                if (item.region == DeviceRegion.UN ||
                        item.region == DeviceRegion.EU
                        || item.region == DeviceRegion.IT) {
                    regionDevices.add(item);
                }
            }
        } else if (region.equals(DeviceRegion.FR.toString().toLowerCase())) {
            // Same filter with FR in place of IT, so France gets mss310FR and mss425FFR alongside
            // the EU and region-neutral types.
            for (DeviceType item : DEVICE_TYPE_LIST) {
                if (item.region == DeviceRegion.UN ||
                        item.region == DeviceRegion.EU
                        || item.region == DeviceRegion.FR) {
                    regionDevices.add(item);
                }
            }
        } else {
            // US is the default for any country that none of the checks below recognises, so an
            // unknown code still gets the US types plus the UN ones.
            DeviceRegion deviceRegion = DeviceRegion.US;
            // For CN the method returns the shared master list itself, not a copy, so callers must
            // not modify it. With localRegionOnly false, removing the whole master list from its
            // own copy leaves an empty result.
            if (region.equals(DeviceRegion.CN.toString())) {
                return DEVICE_TYPE_LIST;
            }
            // US and JP are compared with DeviceRegion's string as-is, without lower-casing.
            if (region.equals(DeviceRegion.US.toString())) {
                deviceRegion = DeviceRegion.US;
            } else if (region.equals(DeviceRegion.JP.toString())) {
                deviceRegion = DeviceRegion.JP;
            } else if (region.equals(DeviceRegion.AU.toString().toLowerCase())) {
                // AU is compared in lower case, like the IT and FR checks above.
                deviceRegion = DeviceRegion.AU;
            } else if (region.equals(DeviceRegion.FR.toString().toLowerCase())) {
                deviceRegion = DeviceRegion.FR;
            } else if (region.equals(Locale.UK.getCountry().toLowerCase()) || region.equals(DeviceRegion.HK.toString())) {
                // Locale.UK.getCountry() is "GB", so a lower-case "gb" selects UK types; HK,
                // compared with DeviceRegion.HK's string as-is, is sent to the UK types as well.
                deviceRegion = DeviceRegion.UK;
            } else {
                // Other countries are looked up in AddStep1Activity.countries; a Country whose
                // continent is exactly "europe" selects EU. A code absent from the map gives null
                // and skips that test.
                Country country = AddStep1Activity.countries.get(region);

                if (country != null && country.getContinent().equals("europe")) {
                    deviceRegion = DeviceRegion.EU;
                } else if (region.equals(Locale.FRANCE.getCountry()) || region.equals(Locale.GERMANY.getCountry()) || region.equals(Locale.ITALY.getCountry())) {
                    // Fallback for codes that the map does not resolve as European: Locale.FRANCE,
                    // GERMANY and ITALY give the upper-case codes "FR", "DE" and "IT", so those
                    // three upper-case codes also select EU.
                    deviceRegion = DeviceRegion.EU;
                }
            }
            // Example: for a code mapped to UK, the result in registration order is mss310UK,
            // mss425EUK, mss420FUK, mss426f, mss426s, mss510H_UK, mss710 and msl110.
            for (DeviceType item : DEVICE_TYPE_LIST) {
                if (item.region == DeviceRegion.UN ||
                        item.region == deviceRegion) {
                    regionDevices.add(item);
                }
            }
        }
        return regionDevices;

    }

    /**
     * Sorts the shared DEVICE_TYPE_LIST in place for the locale country and returns a shallow
     * copy: callers may add to or remove from the result, but the DeviceType objects in it are the
     * shared constants.
     */
    public static List<DeviceType> getDeviceTypeList() {
        List<DeviceType> deviceTypes;

        if ("com.branenia.branenia".equals("com.branenia.ematic")) {
            return DEVICE_TYPE_LIST;
        }
        // A null country throws NullPointerException at the HK comparison below.
        String region = LocaleSettings.getInstance().getLocaleCountry();
        // HK sorts as UK, matching the UK mapping in getLocaleRegionDeviceTypes.
        if (region.equals(DeviceRegion.HK.toString()))
            region = DeviceRegion.UK.toString();
        // Looked up after the HK mapping, so HK is judged by the map entry for UK's string; a
        // missing entry gives null, which the comparator treats as not European.
        Country country = AddStep1Activity.countries.get(region);

        // The lambda needs an effectively final variable, and region may be reassigned above, so
        // its final value is copied here.
        String finalRegion = region;
        // Collections.sort is stable, so types the comparator ties keep their relative order from
        // the current list, which starts as registration order.
        Collections.sort(DEVICE_TYPE_LIST, (r1, r2) -> {

            // First key: a type whose region string equals the country string exactly, case
            // included, comes before one that does not.
            if (r1.getRegion().toString().equals(finalRegion) && !r2.getRegion().toString().equals(finalRegion)) {
                return -1;
            } else if (!r1.getRegion().toString().equals(finalRegion) && r2.getRegion().toString().equals(finalRegion)) {
                return 1;
            } else {
                // Second key, applied only to types tied on the first: for a European country EU
                // types lead, and UN types get no boost. Example: for a European code that equals
                // no region string, the EU types move to the front and everything else keeps its
                // prior order.
                if (country != null && country.getContinent().equals("europe")) {
                    if (r1.getRegion().equals(DeviceRegion.EU) && !r2.getRegion().equals(DeviceRegion.EU)) {
                        return -1;
                    } else if (!r1.getRegion().equals(DeviceRegion.EU) && r2.getRegion().equals(DeviceRegion.EU)) {
                        return 1;
                    }
                } else {
                    // Outside Europe, or for a code missing from the map, UN types lead and EU
                    // types come next, ahead of every other region.
                    if (r1.getRegion().equals(DeviceRegion.UN) && !r2.getRegion().equals(DeviceRegion.UN)) {
                        return -1;
                    } else if (!r1.getRegion().equals(DeviceRegion.UN) && r2.getRegion().equals(DeviceRegion.UN)) {
                        return 1;
                    } else {
                        // Example: for a non-European code that equals no region string,
                        // registration order becomes mss710, msl110, then the EU types starting
                        // with mss310EU, then the remaining types in their prior order.
                        if (r1.getRegion().equals(DeviceRegion.EU) && !r2.getRegion().equals(DeviceRegion.EU)) {
                            return -1;
                        } else if (!r1.getRegion().equals(DeviceRegion.EU) && r2.getRegion().equals(DeviceRegion.EU)) {
                            return 1;
                        }
                    }
                }

                // Equal on every key: returning 0 leaves the pair in their existing order.
                return 0;
            }
        });
        // Copying lets getRegionDeviceList call removeAll on this list without affecting the
        // master list.
        deviceTypes = new ArrayList<>();
        deviceTypes.addAll(DEVICE_TYPE_LIST);
        return deviceTypes;
    }

    /**
     * Identity comparison against 12 constants: every MSS425, 425E, 425F, 420F and 426 variant
     * plus both mss620 types. Because it uses == rather than equals, a DeviceType that is equal to
     * one of these only by connectingIcon, such as one restored by deserialization, gets false.
     */
    public boolean isMultiChannel() {

        return this == mss425 || this == mss420FUK || this == mss425EUK ||
                this == mss425EU || this == mss620 || this == mss620EU || this == mss425EUS ||
                this == mss425FFR || this == DeviceType.mss425FEU || this == mss425FUS || this == mss426f
                || this == mss426s;
    }

    /**
     * Drives both filtering in getLocaleRegionDeviceTypes and ordering in getDeviceTypeList, and
     * UN types are offered in every region.
     */
    private DeviceRegion region;
    /**
     * Main drawable shown for the type; for the mss310 variants it equals index 0 of their icons
     * array.
     */
    private int icon;
    /**
     * Resource name of icon, written separately in each constant, so it has to be kept in step
     * with icon by hand.
     */
    private String iconName;
    /**
     * Display-name string resource; Builder.name also copies it into names while names is still 0.
     */
    private int name;
    /**
     * Set only through the Builder: name() fills it while it is 0, and names() overwrites it. No
     * constant calls names(), so it equals name for all of them.
     */
    private int names;
    /**
     * For mss110 and mss110_jp it differs from name; for the other constants it is the same
     * resource as name.
     */
    private int defaultName;
    private int step2Title;
    private int step2Content;
    private int step2Note;
    private int step2Icon;
    private int step3Title;
    private int step3Content;
    private int step3Note;
    private int step3Icon;
    /**
     * ssidSmartPlug for plugs and switches, and the bulb resources for the msl types, paired with
     * the matching ssidPrefix.
     */
    private int ssid;
    /**
     * Models covered by the type, in Builder order: getType returns the first, and getLayoutType
     * tests membership. For built constants it is a fixed-size Arrays.asList view, so add or
     * remove on it throws UnsupportedOperationException.
     */
    private List<DeviceModel> models;
    /**
     * Icons and icon names
     */
    private Integer[] icons;
    /**
     * Aligned with icons by index; both are null for types built without an icon set, such as
     * mss425, mss620 and the switches.
     */
    private String[] iconNames;
    /**
     * To reset
     */
    private int resetIcon;
    private int resetTitle;
    private int resetContent;
    /**
     * Progress page
     */
    private int connectingIcon;
    /**
     * Shown when connecting fails; set for every constant in this class.
     */
    private int connectFailIcon;
    private int bindSuccessIcon;
    /**
     * The Builder has a method for this field, but no constant calls it, so it is 0 for all of
     * them unless setBindFailIcon is used.
     */
    private int bindFailIcon;
    private int upgradeSuccessIcon;
    private int upgradeFailIcon;
    private int checkMoreIcon;
    /**
     * TS Page Content
     */
    private int tsStep1Title;
    private int tsStep1Content;
    private int tsStep2Title;
    private int tsStep2Content;
    private int tsStep3Title;
    private int tsStep3Content;
    /**
     * Type of name page content.
     */
    private int nameDeviceContent;
    /**
     * SSID prefix of this type.
     */
    private int ssidPrefix;

    /**
     * Connecting & Bind page
     */
    private int connectTitle;
    /**
     * connectTitle, connectDesc and connectIcon are set only for msl320 and are 0 for the rest.
     */
    private int connectDesc;
    private int connectIcon;
    private int bindingIcon;
    private int doneIcon;
    /**
     * step2BtnText and step2SecondaryBtn are set only by the wall-switch types and mss710; plugs,
     * protectors and lights leave them at 0.
     */
    private int step2BtnText;
    private int step2SecondaryBtn;

    /**
     * failStr1 to failStr5 are fail-page string resources that every constant sets. Families swap
     * in their own variants at positions 1, 2 and 4, while positions 3 and 5 are install_str3 and
     * install_str5 for every constant.
     */
    private int failStr1;
    private int failStr2;
    private int failStr3;
    private int failStr4;
    private int failStr5;

    /**
     * Set only for mss110, mss110_jp and the six mss310 variants; 0 for every other constant.
     */
    private int differentiateIcon;

    /**
     * This field and the four toggle fields below are set only for mss620 and mss620EU and are 0
     * elsewhere.
     */
    private int waterProofIcon;
    private int toggleAllOn;
    private int toggleAllOff;
    private int toggleOneOn;
    private int toggleTwoOn;
    /**
     * Also set only for the two mss620 types.
     */
    private int almostDoneSecondBtn;

    /**
     * Returns 0 for every constant other than the mss620 pair.
     */
    public int getAlmostDoneSecondBtn() {
        return almostDoneSecondBtn;
    }

    /**
     * Setters write straight into the instance; since callers hold the shared static constants, a
     * change here is seen by every later user of that type.
     */
    public void setAlmostDoneSecondBtn(int almostDoneSecondBtn) {
        this.almostDoneSecondBtn = almostDoneSecondBtn;
    }

    /**
     * Type of this device.
     */
    private DeviceModel type;

    /**
     * Returns the first entry of models rather than the field setType writes: MSS310 for every
     * mss310 variant and MSL100 for msl110. An empty models list would throw
     * IndexOutOfBoundsException; each constant here lists at least one model.
     */
    public DeviceModel getType() {
        return models.get(0);
    }

    /**
     * Stores the model and passes it to GAEvent.startTimingTaskGlobal under
     * GACategory.BIND_TOTAL_TIME, so each call has an analytics side effect beyond the assignment.
     */
    public void setType(DeviceModel type) {
        this.type = type;
        GAEvent.startTimingTaskGlobal(GACategory.BIND_TOTAL_TIME,type);
    }

    /**
     * Returns 1 when models has MSL100 but not MSS110, which among the constants is true of msl110
     * alone; every other type gets 0.
     */
    public int getLayoutType() {
        if (!models.contains(DeviceModel.MSS110) && models.contains(DeviceModel.MSL100)) {
            return 1;
        } else {
            return 0;
        }
    }

    public String getIconName() {
        return iconName;
    }

    public void setIconName(String iconName) {
        this.iconName = iconName;
    }

    /**
     * Returns the list itself, not a copy; for built constants it is fixed-size.
     */
    public List<DeviceModel> getModels() {
        return models;
    }

    /**
     * Replaces the list that getType and getLayoutType read; an empty list makes getType throw.
     */
    public void setModels(List<DeviceModel> models) {
        this.models = models;
    }

    public int getTsStep1Title() {
        return tsStep1Title;
    }

    public void setTsStep1Title(int tsStep1Title) {
        this.tsStep1Title = tsStep1Title;
    }

    public int getTsStep1Content() {
        return tsStep1Content;
    }

    public void setTsStep1Content(int tsStep1Content) {
        this.tsStep1Content = tsStep1Content;
    }

    public int getTsStep2Title() {
        return tsStep2Title;
    }

    public void setTsStep2Title(int tsStep2Title) {
        this.tsStep2Title = tsStep2Title;
    }

    public int getTsStep2Content() {
        return tsStep2Content;
    }

    public void setTsStep2Content(int tsStep2Content) {
        this.tsStep2Content = tsStep2Content;
    }

    public int getTsStep3Title() {
        return tsStep3Title;
    }

    public void setTsStep3Title(int tsStep3Title) {
        this.tsStep3Title = tsStep3Title;
    }

    public int getTsStep3Content() {
        return tsStep3Content;
    }

    public void setTsStep3Content(int tsStep3Content) {
        this.tsStep3Content = tsStep3Content;
    }

    /**
     * Read by the comparator in getDeviceTypeList, which calls toString on it, so a null region
     * there would throw NullPointerException.
     */
    public DeviceRegion getRegion() {
        return region;
    }

    /**
     * Changing the region of a shared constant moves it between region filters and sort positions
     * on the next call to getLocaleRegionDeviceTypes or getDeviceTypeList.
     */
    public void setRegion(DeviceRegion region) {
        this.region = region;
    }

    public int getDefaultName() {
        return defaultName;
    }

    public void setDefaultName(int defaultName) {
        this.defaultName = defaultName;
    }

    public int getStep2Title() {
        return step2Title;
    }

    public void setStep2Title(int step2Title) {
        this.step2Title = step2Title;
    }

    public int getStep2Content() {
        return step2Content;
    }

    public void setStep2Content(int step2Content) {
        this.step2Content = step2Content;
    }

    public int getStep3Note() {
        return step3Note;
    }

    public void setStep3Note(int step3Note) {
        this.step3Note = step3Note;
    }

    public int getStep2Icon() {
        return step2Icon;
    }

    public void setStep2Icon(int step2Icon) {
        this.step2Icon = step2Icon;
    }

    public int getStep3Icon() {
        return step3Icon;
    }

    public void setStep3Icon(int step3Icon) {
        this.step3Icon = step3Icon;
    }

    public int getName() {
        return name;
    }

    public void setName(int name) {
        this.name = name;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public int getSsid() {
        return ssid;
    }

    public void setSsid(int ssid) {
        this.ssid = ssid;
    }

    public int getStep2Note() {
        return step2Note;
    }

    public void setStep2Note(int step2Note) {
        this.step2Note = step2Note;
    }

    public int getStep3Title() {
        return step3Title;
    }

    public void setStep3Title(int step3Title) {
        this.step3Title = step3Title;
    }

    public int getStep3Content() {
        return step3Content;
    }

    public void setStep3Content(int step3Content) {
        this.step3Content = step3Content;
    }

    /**
     * Returns the stored array itself, such as the static ICONS_MS110 for mss110, or null for
     * types built without icons; writing into it changes the array for every holder.
     */
    public Integer[] getIcons() {
        return icons;
    }

    /**
     * The names array has to keep the same length and order, or positions will no longer pair an
     * icon with its name.
     */
    public void setIcons(Integer[] icons) {
        this.icons = icons;
    }

    public String[] getIconNames() {
        return iconNames;
    }

    public void setIconNames(String[] iconNames) {
        this.iconNames = iconNames;
    }

    public int getResetIcon() {
        return resetIcon;
    }

    public void setResetIcon(int resetIcon) {
        this.resetIcon = resetIcon;
    }

    public int getResetTitle() {
        return resetTitle;
    }

    public void setResetTitle(int resetTitle) {
        this.resetTitle = resetTitle;
    }

    public int getResetContent() {
        return resetContent;
    }

    public void setResetContent(int resetContent) {
        this.resetContent = resetContent;
    }

    /**
     * Also the value equals compares, so it acts as the identity of a type for equals,
     * protocolType and removeAll.
     */
    public int getConnectingIcon() {
        return connectingIcon;
    }

    /**
     * Changing it changes which types this one equals, and with that the protocolType result and
     * which entries removeAll matches.
     */
    public void setConnectingIcon(int connectingIcon) {
        this.connectingIcon = connectingIcon;
    }

    public int getConnectFailIcon() {
        return connectFailIcon;
    }

    public void setConnectFailIcon(int connectFailIcon) {
        this.connectFailIcon = connectFailIcon;
    }

    public int getBindSuccessIcon() {
        return bindSuccessIcon;
    }

    public void setBindSuccessIcon(int bindSuccessIcon) {
        this.bindSuccessIcon = bindSuccessIcon;
    }

    public int getBindFailIcon() {
        return bindFailIcon;
    }

    public void setBindFailIcon(int bindFailIcon) {
        this.bindFailIcon = bindFailIcon;
    }

    public int getUpgradeSuccessIcon() {
        return upgradeSuccessIcon;
    }

    public void setUpgradeSuccessIcon(int upgradeSuccessIcon) {
        this.upgradeSuccessIcon = upgradeSuccessIcon;
    }

    public int getUpgradeFailIcon() {
        return upgradeFailIcon;
    }

    public void setUpgradeFailIcon(int upgradeFailIcon) {
        this.upgradeFailIcon = upgradeFailIcon;
    }

    public int getCheckMoreIcon() {
        return checkMoreIcon;
    }

    public void setCheckMoreIcon(int checkMoreIcon) {
        this.checkMoreIcon = checkMoreIcon;
    }

    public int getNameDeviceContent() {
        return nameDeviceContent;
    }

    public void setNameDeviceContent(int nameDeviceContent) {
        this.nameDeviceContent = nameDeviceContent;
    }

    /**
     * String resource for the SSID prefix: the plug prefix, the bulb prefix, or the light-strip
     * prefix for msl320.
     */
    public int getSsidPrefix() {
        return ssidPrefix;
    }

    public void setSsidPrefix(int ssidPrefix) {
        this.ssidPrefix = ssidPrefix;
    }

    public int getConnectTitle() {
        return connectTitle;
    }

    public void setConnectTitle(int connectTitle) {
        this.connectTitle = connectTitle;
    }

    public int getConnectDesc() {
        return connectDesc;
    }

    public void setConnectDesc(int connectDesc) {
        this.connectDesc = connectDesc;
    }

    public int getConnectIcon() {
        return connectIcon;
    }

    public void setConnectIcon(int connectIcon) {
        this.connectIcon = connectIcon;
    }

    /**
     * Set for every constant, unlike the connect-page fields.
     */
    public int getBindingIcon() {
        return bindingIcon;
    }

    public int getDoneIcon() {
        return doneIcon;
    }

    public void setDoneIcon(int doneIcon) {
        this.doneIcon = doneIcon;
    }

    public void setBindingIcon(int bindingIcon) {
        this.bindingIcon = bindingIcon;
    }

    public int getFailStr1() {
        return failStr1;
    }

    public void setFailStr1(int failStr1) {
        this.failStr1 = failStr1;
    }

    public int getFailStr2() {
        return failStr2;
    }

    public void setFailStr2(int failStr2) {
        this.failStr2 = failStr2;
    }

    public int getFailStr3() {
        return failStr3;
    }

    public void setFailStr3(int failStr3) {
        this.failStr3 = failStr3;
    }

    public int getFailStr4() {
        return failStr4;
    }

    public void setFailStr4(int failStr4) {
        this.failStr4 = failStr4;
    }

    public int getFailStr5() {
        return failStr5;
    }

    public void setFailStr5(int failStr5) {
        this.failStr5 = failStr5;
    }

    public int getDifferentiateIcon() {
        return differentiateIcon;
    }

    public void setDifferentiateIcon(int differentiateIcon) {
        this.differentiateIcon = differentiateIcon;
    }

    public int getWaterProofIcon() {
        return waterProofIcon;
    }

    public void setWaterProofIcon(int waterProofIcon) {
        this.waterProofIcon = waterProofIcon;
    }

    public int getToggleAllOn() {
        return toggleAllOn;
    }

    public void setToggleAllOn(int toggleAllOn) {
        this.toggleAllOn = toggleAllOn;
    }

    public int getToggleAllOff() {
        return toggleAllOff;
    }

    public void setToggleAllOff(int toggleAllOff) {
        this.toggleAllOff = toggleAllOff;
    }

    public int getToggleOneOn() {
        return toggleOneOn;
    }

    public void setToggleOneOn(int toggleOneOn) {
        this.toggleOneOn = toggleOneOn;
    }

    public int getToggleTwoOn() {
        return toggleTwoOn;
    }

    public void setToggleTwoOn(int toggleTwoOn) {
        this.toggleTwoOn = toggleTwoOn;
    }

    public int getStep2BtnText() {
        return step2BtnText;
    }

    public void setStep2BtnText(int step2BtnText) {
        this.step2BtnText = step2BtnText;
    }

    public int getStep2SecondaryBtn() {
        return step2SecondaryBtn;
    }

    public void setStep2SecondaryBtn(int step2SecondaryBtn) {
        this.step2SecondaryBtn = step2SecondaryBtn;
    }

    /**
     * The Builder has no method for step2Hint, so it is 0 on every constant unless setStep2Hint is
     * called.
     */
    public int getStep2Hint() {
        return step2Hint;
    }

    public void setStep2Hint(int step2Hint) {
        this.step2Hint = step2Hint;
    }

    private int step2Hint;

    /**
     * Likewise never set by the Builder and 0 on every constant; the SSID resource the constants
     * do set is in ssid.
     */
    public int getSsidTemplate() {
        return ssidTemplate;
    }

    public void setSsidTemplate(int ssidTemplate) {
        this.ssidTemplate = ssidTemplate;
    }

    private int ssidTemplate;

    /**
     * Chainable builder used inside this class for the constants: each method writes one field of
     * the DeviceType created in the constructor and returns this. Fields a chain never mentions
     * keep Java defaults: 0 for resource IDs and null for the arrays, iconName, models and region.
     */
    static class Builder {
        DeviceType type;

        public Builder() {
            // One instance per builder, and every method call mutates it directly.
            type = new DeviceType();
        }

        Builder differentiateIcon(int differentiateIcon) {
            type.differentiateIcon = differentiateIcon;
            return this;
        }


        /**
         * Leaving region unset gives null, which getDeviceTypeList's comparator cannot handle
         * because it calls toString on each region.
         */
        Builder region(DeviceRegion region) {
            type.region = region;
            return this;
        }

        /**
         * Also seeds names while it is still 0. Example: name(A) alone leaves names = A, while
         * names(B) followed by name(A) keeps names = B because it is no longer 0.
         */
        Builder name(int name) {
            type.name = name;
            if (type.names == 0)
                type.names = name;
            return this;
        }

        /**
         * Overwrites whatever name() seeded, whichever of the two is called first.
         */
        Builder names(int names) {
            type.names = names;
            return this;
        }

        Builder icon(int icon) {
            type.icon = icon;
            return this;
        }

        Builder icons(Integer[] icons) {
            type.icons = icons;
            return this;
        }

        Builder iconNames(String[] iconNames) {
            type.iconNames = iconNames;
            return this;
        }

        Builder ssid(int ssid) {
            type.ssid = ssid;
            return this;
        }

        Builder ssidPrefix(int ssidPrefix) {
            type.ssidPrefix = ssidPrefix;
            return this;
        }

        Builder defaultName(int defaultName) {
            type.defaultName = defaultName;
            return this;
        }

        Builder step2Title(int step2Title) {
            type.step2Title = step2Title;
            return this;
        }

        Builder step2Content(int step2Content) {
            type.step2Content = step2Content;
            return this;
        }

        Builder step2Icon(int step2Icon) {
            type.step2Icon = step2Icon;
            return this;
        }

        Builder step2Note(int step2Note) {
            type.step2Note = step2Note;
            return this;
        }

        Builder step3Title(int step3Title) {
            type.step3Title = step3Title;
            return this;
        }

        Builder step3Content(int step3Content) {
            type.step3Content = step3Content;
            return this;
        }

        Builder step3Icon(int step3Icon) {
            type.step3Icon = step3Icon;
            return this;
        }

        Builder step3Note(int step3Note) {
            type.step3Note = step3Note;
            return this;
        }

        Builder resetIcon(int resetIcon) {
            type.resetIcon = resetIcon;
            return this;
        }

        Builder resetTitle(int resetTitle) {
            type.resetTitle = resetTitle;
            return this;
        }

        Builder resetContent(int resetContent) {
            type.resetContent = resetContent;
            return this;
        }

        /**
         * This value is the whole basis of equals, so two types built with the same connecting
         * drawable compare equal.
         */
        Builder connectingIcon(int connectingIcon) {
            type.connectingIcon = connectingIcon;
            return this;
        }

        Builder connectFailIcon(int connectFailIcon) {
            type.connectFailIcon = connectFailIcon;
            return this;
        }

        Builder bindSuccessIcon(int bindSuccessIcon) {
            type.bindSuccessIcon = bindSuccessIcon;
            return this;
        }

        Builder bindFailIcon(int bindFailIcon) {
            type.bindFailIcon = bindFailIcon;
            return this;
        }

        Builder upgradeSuccessIcon(int upgradeSuccessIcon) {
            type.upgradeSuccessIcon = upgradeSuccessIcon;
            return this;
        }

        Builder upgradeFailIcon(int upgradeFailIcon) {
            type.upgradeFailIcon = upgradeFailIcon;
            return this;
        }

        Builder checkMoreIcon(int checkMoreIcon) {
            type.checkMoreIcon = checkMoreIcon;
            return this;
        }

        /**
         * Each method simply overwrites its field, so repeating a call in a chain keeps the last
         * value, as happens in mss710.
         */
        Builder tsStep1Title(int tsStep1Title) {
            type.tsStep1Title = tsStep1Title;
            return this;
        }

        Builder tsStep1Content(int tsStep1Content) {
            type.tsStep1Content = tsStep1Content;
            return this;
        }

        Builder tsStep2Title(int tsStep2Title) {
            type.tsStep2Title = tsStep2Title;
            return this;
        }

        Builder tsStep2Content(int tsStep2Content) {
            type.tsStep2Content = tsStep2Content;
            return this;
        }

        Builder tsStep3Title(int tsStep3Title) {
            type.tsStep3Title = tsStep3Title;
            return this;
        }

        Builder tsStep3Content(int tsStep3Content) {
            type.tsStep3Content = tsStep3Content;
            return this;
        }

        Builder nameDeviceContent(int nameDeviceContent) {
            type.nameDeviceContent = nameDeviceContent;
            return this;
        }

        Builder connectTitle(int connectTitle) {
            type.connectTitle = connectTitle;
            return this;
        }

        Builder connectDesc(int connectDesc) {
            type.connectDesc = connectDesc;
            return this;
        }

        Builder connectIcon(int connectIcon) {
            type.connectIcon = connectIcon;
            return this;
        }

        Builder bindingIcon(int bindingIcon) {
            type.bindingIcon = bindingIcon;
            return this;
        }

        Builder doneIcon(int doneIcon) {
            type.doneIcon = doneIcon;
            return this;
        }

        Builder step2BtnText(int step2BtnText) {
            type.step2BtnText = step2BtnText;
            return this;
        }

        Builder step2SecondaryBtn(int step2SecondaryBtn) {
            type.step2SecondaryBtn = step2SecondaryBtn;
            return this;
        }


        Builder failStr1(int num) {
            type.failStr1 = num;
            return this;
        }

        Builder failStr2(int num) {
            type.failStr2 = num;
            return this;
        }

        Builder failStr3(int num) {
            type.failStr3 = num;
            return this;
        }

        Builder failStr4(int num) {
            type.failStr4 = num;
            return this;
        }

        Builder failStr5(int num) {
            type.failStr5 = num;
            return this;
        }

        /**
         * Arrays.asList wraps the varargs array as a fixed-size list. The first argument becomes
         * getType's answer, so the primary model has to be listed first.
         */
        Builder models(DeviceModel... models) {
            type.models = Arrays.asList(models);
            return this;
        }

        Builder almostDoneSecondBtn(int almostDoneSecondBtn) {
            type.almostDoneSecondBtn = almostDoneSecondBtn;
            return this;
        }

        Builder iconName(String iconName) {
            type.iconName = iconName;
            return this;
        }

        Builder waterProofIcon(int num) {
            type.waterProofIcon = num;
            return this;
        }

        Builder toggleAllOn(int num) {
            type.toggleAllOn = num;
            return this;
        }

        Builder toggleAllOff(int num) {
            type.toggleAllOff = num;
            return this;
        }

        Builder toggleOneOn(int num) {
            type.toggleOneOn = num;
            return this;
        }

        Builder toggleTwoOn(int num) {
            type.toggleTwoOn = num;
            return this;
        }


        /**
         * Returns the instance being built, not a copy, so calling any method on the same Builder
         * afterwards would change the returned type.
         */
        public DeviceType build() {
            return type;
        }
    }

    static {
        // Chooses between two registrations. The first branch adds the full catalogue, with
        // mss425FEU, mss620EU, msl320 and msl420 added only under extra conditions. The else
        // branch adds only mss110 and mss425EUS.
        if (!"com.branenia.branenia".equals("com.branenia.ematic")) {
            // Added first, so before any sort mss110 leads the list, followed by its JP variant.
            DeviceType.DEVICE_TYPE_LIST.add(mss110);
            DeviceType.DEVICE_TYPE_LIST.add(mss110_jp);

            // The plug variants are added in the order US, UK, EU, AU, FR, IT, which ties in the
            // sort and region filters keep.
            DeviceType.DEVICE_TYPE_LIST.add(mss310);
            DeviceType.DEVICE_TYPE_LIST.add(mss310UK);
            DeviceType.DEVICE_TYPE_LIST.add(mss310EU);
            DeviceType.DEVICE_TYPE_LIST.add(mss310AU);
            DeviceType.DEVICE_TYPE_LIST.add(mss310FR);
            DeviceType.DEVICE_TYPE_LIST.add(mss310H);

            DeviceType.DEVICE_TYPE_LIST.add(mss425);
            DeviceType.DEVICE_TYPE_LIST.add(mss425EU);
            DeviceType.DEVICE_TYPE_LIST.add(mss425EUK);
            DeviceType.DEVICE_TYPE_LIST.add(mss425FFR);
            DeviceType.DEVICE_TYPE_LIST.add(mss425EUS);
            DeviceType.DEVICE_TYPE_LIST.add(mss425FUS);
            DeviceType.DEVICE_TYPE_LIST.add(mss420FUK);
            DeviceType.DEVICE_TYPE_LIST.add(mss426f);
            DeviceType.DEVICE_TYPE_LIST.add(mss426s);
            // In production builds mss425FEU is left out of the master list and so out of both
            // region lists, though find(type, region) can still return it.
            if (!App.isProduction()) {
                DeviceType.DEVICE_TYPE_LIST.add(mss425FEU);
            }

            // Registration order is the base order that the stable sort in getDeviceTypeList and
            // the filter in getLocaleRegionDeviceTypes preserve.
            DeviceType.DEVICE_TYPE_LIST.add(mss510);

            // MSS510H_LIST collects the three EU H switches separately from the master list.
            MSS510H_LIST.add(mss510H);
            MSS510H_LIST.add(mss520H);
            MSS510H_LIST.add(mss530H);

            // Only mss510H and its UK twin join the master list; mss520H and mss530H appear in a
            // list here only through MSS510H_LIST.
            DeviceType.DEVICE_TYPE_LIST.add(mss510H);
            DeviceType.DEVICE_TYPE_LIST.add(mss510H_UK);

            DeviceType.DEVICE_TYPE_LIST.add(mss620);

            // mss620EU is likewise registered only when App.isProduction() returns false.
            if (!App.isProduction()) {
                DeviceType.DEVICE_TYPE_LIST.add(mss620EU);
            }

            DeviceType.DEVICE_TYPE_LIST.add(mss710);

            // msl110 follows mss710, so the two UN types sit near the end of registration order,
            // and the sort moves them forward outside Europe.
            DeviceType.DEVICE_TYPE_LIST.add(msl110);
            // msl320 and msl420 are added only when both parts of this test hold.
            if (!App.isProduction() && "com.branenia.branenia".equals("com.branenia.branenia.beta")) {
                DeviceType.DEVICE_TYPE_LIST.add(msl320);
                DeviceType.DEVICE_TYPE_LIST.add(msl420);
            }
        } else {
            // Alternative catalogue of just two types, mss110 and mss425EUS; MSS510H_LIST stays
            // empty on this path.
            DeviceType.DEVICE_TYPE_LIST.add(mss110);
            DeviceType.DEVICE_TYPE_LIST.add(mss425EUS);
        }
    }


    /**
     * Copies the array into a new growable ArrayList in order; unlike Arrays.asList, the result
     * can be resized and is independent of the array. An empty array gives an empty list, and a
     * null array throws NullPointerException in the loop.
     */
    private static <T> List<T> arrayToList(T[] arr) {
        List<T> list = new ArrayList<>();
        for (T t : arr) {
            list.add(t);
        }
        return list;
    }
}
