/*
 * Drives a multi-screen wall-switch wiring guide in which every screen is a new start of this
 * activity showing one Step. Steps are static, serializable records linked by nextStep; the chains
 * are built at class load, and the 520H, 530H and UK chains are cloned from the 510H chain with
 * their own insets, successors and regions. A static factory puts a chain's first step in the
 * "com.branenia.branenia.EXTRA_STEP" extra, initViews fills the screen from it, and the forward
 * button starts the next screen with nextStep. When a chain ends or a skip button is pressed, the
 * step is mapped to a DeviceType and handed to AddStep2Activity or AddStep3Activity.
 */
package com.branenia.branenia.ui.wallswitch;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.carbs.android.expandabletextview.library.ExpandableTextView;

import com.branenia.enums.DeviceModel;
import com.branenia.enums.DeviceRegion;
import com.branenia.branenia.R;
import com.branenia.branenia.model.DeviceType;
import com.branenia.branenia.ui.addDevice.AddStep2Activity;
import com.branenia.branenia.ui.addDevice.AddStep3Activity;
import com.branenia.branenia.ui.base.MBaseActivity;
import com.branenia.branenia.widget.InstallStepDialog;
import com.mivira.framework.activity.ActivityStack;
import com.mivira.framework.utils.LocaleSettings;

import java.io.Serializable;

/**
 * Each step is shown by a separate start of this activity via startActivity; the title's left icon
 * only calls finish(), and no screen advances in place.
 */
public class WallSwitchInstallActivity extends MBaseActivity {

    /**
     * Step rendered by this instance, read from the intent extra in initViews; every click branch
     * reads its number, nextStep, model, inset or region. Launch intents must carry the extra, as
     * the static factories and onClick do, or initViews fails on the first field access.
     */
    private Step currentStep;

    @BindView(R.id.iv_inset)
    ImageView inset;
    @BindView(R.id.tv_hot)
    TextView hot;
    @BindView(R.id.tv_ground)
    TextView ground;
    @BindView(R.id.tv_neutral)
    TextView neutral;
    @BindView(R.id.tv_content)
    ExpandableTextView subtitle;
    /**
     * Bound to tv_led, the secondary action; hidden when the step's secondaryBtn id is 0, and its
     * click is handled under R.id.tv_led.
     */
    @BindView(R.id.tv_led)
    TextView secondaryBtn;
    /**
     * Bound to bt_auto, the forward button; its label comes from btnText and its click follows
     * nextStep.
     */
    @BindView(R.id.bt_auto)
    Button primaryBtn;
    /**
     * Bound to bt_no; shown only when the step has a noBtn string, and what it does depends on the
     * step number.
     */
    @BindView(R.id.bt_no)
    Button noBtn;
    /**
     * Rows toggled by showHot, showNeutral and showGrounding; the labels and swatches inside them
     * are recoloured for models other than MSS510.
     */
    @BindView(R.id.ll_hot)
    LinearLayout ll_hot;
    @BindView(R.id.ll_neutral)
    LinearLayout ll_neutral;
    @BindView(R.id.ll_grounding)
    LinearLayout ll_grounding;
    /**
     * Colour swatches beside the wire labels; initViews repaints them together with the hot,
     * ground and neutral texts.
     */
    @BindView(R.id.rect_hot)
    View hotRect;
    @BindView(R.id.rect_ground)
    View groundRect;
    @BindView(R.id.rect_neutral)
    View neutralRect;
    /**
     * Made visible only when the step has a positive note id; initViews never hides it, so
     * otherwise its visibility is whatever the layout declares.
     */
    @BindView(R.id.note)
    TextView note;
    /**
     * Inner content of scrollView; its height is compared with the scroll view's in
     * isContentOverflowing.
     */
    @BindView(R.id.scrollContent)
    View scrollContent;
    @BindView(R.id.scrollView)
    ScrollView scrollView;

    /**
     * Shown in a dialog, never as a screen, when 'no' is pressed on a step numbered 7; nextStep is
     * null and no wire rows are shown. onClick overrides the dialog message with deadEndDesc
     * formatted with the current model.
     */
    private static Step deadEndStep = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            null,
            11,
            R.string.deadEnd,
            R.drawable.inset_mss510_7_deadend,
            R.string.deadEndDesc,
            R.string.exitSet,
            R.string.checkAgain,
            false, false, false
    );

    /**
     * Steps are declared after their successor because each constructor takes the successor, so
     * the MSS510 chain runs 1 → 10 from the bottom up; naming a later static field by simple name
     * here would be an illegal forward reference. This last screen has a null nextStep, so the
     * forward button opens AddStep2Activity.
     */
    private static Step rfuMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            null,
            10,
            R.string.getRFU,
            R.drawable.inset_mss510_10,
            R.string.getRFUDesc,
            R.string.next, 0
    );

    /**
     * Shown in a dialog by onClick, never as a screen; the dialog's continue action launches the
     * current step's successor, so this step's own nextStep is not followed by the shown code. It
     * is the only step built with the constructor that sets showClose.
     */
    private static Step extendWireStep = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            rfuMss510Step,
            11,
            R.string.extendTW,
            R.drawable.anim_wall_switch_wire,
            R.string.extendTWDesc,
            R.string.next,
            0,
                    true, true, false, true
    );

    /**
     * Numbered 9 with a secondary button for wires that are too short, which onClick answers with
     * extendWireDialog; all three wire rows are shown.
     */
    private static Step connectWireMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            rfuMss510Step,
            9,
            R.string.connectTW,
            R.drawable.inset_mss510_9,
            R.string.connectTWDesc,
            R.string.next, R.string.myWiresAreTooShort,
            true, true, true
    );

    private static Step getWireReadyMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            connectWireMss510Step,
            8,
            R.string.getTWR,
            R.drawable.inset_mss510_8,
            R.string.getTWRDesc,
            R.string.next, 0,
            true, true, true
    );

    /**
     * Numbered 7 with a 'no' button; onClick treats 'no' on any step numbered 7 as the dead end,
     * so this number must stay 7.
     */
    private static Step findNeutralMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            getWireReadyMss510Step,
            7,
            R.string.findTNW,
            R.drawable.inset_mss510_7,
            R.string.findTNWDesc,
            R.string.yes, 0, R.string.no,
            true, true, true
    );

    /**
     * Flags are grounding, hot, neutral in that order, so true, true, false shows the ground and
     * hot rows but not neutral.
     */
    private static Step doubleCtpMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            findNeutralMss510Step,
            6,
            R.string.doubleCTP,
            R.drawable.inset_mss510_6,
            R.string.doubleCTPDesc,
            R.string.next, 0,
            true, true, false
    );

    private static Step removeTesMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            doubleCtpMss510Step,
            5,
            R.string.removeTES,
            R.drawable.inset_mss510_5,
            R.string.removeTESDesc,
            R.string.next, 0,
            true, true, false
    );

    /**
     * Numbered 4 with a skip-wiring 'no' button; 'no' on any step numbered 4 opens
     * AddStep2Activity directly. resolveNextStep falls back to this step for anything it does not
     * recognise.
     */
    private static Step turnOffCbMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            removeTesMss510Step,
            4,
            R.string.turnOffCB,
            R.drawable.inset_mss510_4,
            R.string.turnOffCBDesc,
            R.string.next, 0,
            R.string.skipWiringSteps
    );

    private static Step toolsMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            turnOffCbMss510Step,
            3,
            R.string.toolsYMN,
            R.drawable.inset_mss510_3,
            R.string.toolsYMNDesc,
            R.string.letsGS, 0
    );

    private static Step wifiStrengthMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            toolsMss510Step,
            2,
            R.string.checkWifiStrength,
            R.drawable.inset_mss510_2,
            R.string.checkWifiStrengthDesc,
            R.string.next, 0
    );

    /**
     * First MSS510 screen and the entry of createMss510Intent; its 'no' button skips the
     * preparation screens, and resolveNextStep sends it to turnOffCbMss510Step because its inset
     * matches none of the hub wifi steps.
     */
    private static Step startMss510Step = new Step(
            DeviceModel.MSS510,
            DeviceRegion.US,
            wifiStrengthMss510Step,
            1,
            R.string.beforeWeGetStarted,
            R.drawable.inset_mss510_1,
            R.string.beforeWeGetStartedDesc,
            R.string.start, 0,
            R.string.skipPrepareSteps
    );


    /**
     * Start of the MSS510H chain, built from the end like the MSS510 one: wifi 1, tools 3, breaker
     * 4, then 5 to 11 with wallSwitchReady at 8. These ten steps are the templates the static
     * blocks clone, so a text or flag changed here also changes every 520H, 530H and UK variant.
     */
    private static Step rfuMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            null,
            11,
            R.string.getRFU,
            R.drawable.inset_mss_510_h_8,
            R.string.getRFUDesc,
            R.string.next, 0
    );

    private static Step connectWireMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            rfuMss510hStep,
            10,
            R.string.connectTW,
            R.drawable.inset_mss_510_h_1,
            R.string.connectTWDesc510h,
            R.string.next, 0,
            true, true, true
    );

    private static Step getWireReadyMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            connectWireMss510hStep,
            9,
            R.string.getTWR,
            R.drawable.inset_mss_510_h_3_copy,
            R.string.getTWRDesc,
            R.string.next, 0,
            true, true, true
    );

    /**
     * The one hub step whose clones keep this same inset; it shows no wire rows.
     */
    private static Step wallSwitchReadyMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            getWireReadyMss510hStep,
            8,
            R.string.getWallSwitchReady,
            R.drawable.inset_mss_510_h_1111,
            R.string.getWallSwitchReadyDesc,
            R.string.next, 0,
            false, false, false
    );

    /**
     * Numbered 7 with a 'no' button, so 'no' here and on every clone also opens the dead-end
     * dialog.
     */
    private static Step findNeutralMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            wallSwitchReadyMss510hStep,
            7,
            R.string.findTNW,
            R.drawable.inset_mss_510_h_4_copy,
            R.string.findTNWDescMSS5X0H,
            R.string.yes, 0, R.string.no,
            true, true, true
    );

    private static Step doubleCtpMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            findNeutralMss510hStep,
            6,
            R.string.doubleCTP,
            R.drawable.inset_mss_510_h_5_copy,
            R.string.doubleCTPDesc,
            R.string.next, 0,
            true, true, false
    );

    private static Step removeTesMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            doubleCtpMss510hStep,
            5,
            R.string.removeTES,
            R.drawable.inset_mss_510_h_2_copy,
            R.string.removeTESDesc,
            R.string.next, 0,
            true, true, false
    );

    /**
     * Breaker step of the hub chains; its inset is the same in every clone, so
     * resolveHubDeviceType tells variants apart here by the inset of nextStep, the removeTes step.
     */
    private static Step turnOffCbMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            removeTesMss510hStep,
            4,
            R.string.turnOffCB,
            R.drawable.inset_mss510_4,
            R.string.turnOffCBDesc,
            R.string.next, 0,
            R.string.skipWiringSteps
    );

    /**
     * Every hub chain keeps this tools inset; only the successor differs per variant.
     */
    private static Step toolsMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            turnOffCbMss510hStep,
            3,
            R.string.toolsYMN,
            R.drawable.inset_mss_510_h_44,
            R.string.toolsYMNDesc,
            R.string.letsGS, 0
    );

    /**
     * First hub screen, numbered 1 and followed directly by the tools step numbered 3. Its 'no'
     * button is routed by resolveNextStep to the breaker step of the same variant.
     */
    private static Step wifiStrengthMss510hStep = new Step(
            DeviceModel.MSS510H,
            DeviceRegion.EU,
            toolsMss510hStep,
            1,
            R.string.checkWifiStrength,
            R.drawable.inset_mss_510_h_15,
            R.string.checkWifiStrengthDesc,
            R.string.next, 0,
            R.string.skipPrepareSteps
    );

    /**
     * 520H chain fields, assigned in the static block below because clone() declares a checked
     * exception and cannot be called in a plain field initializer.
     */
    private static Step rfuMss520hStep;
    private static Step connectWireMss520hStep;
    private static Step getWireReadyMss520hStep;
    private static Step wallSwitchReadyMss520hStep;
    private static Step findNeutralMss520hStep;
    private static Step doubleCtpMss520hStep;
    private static Step removeTesMss520hStep;
    private static Step turnOffCbMss520hStep;
    private static Step toolsMss520hStep;
    private static Step wifiStrengthMss520hStep;

    static {
        // Clones are shallow copies, so each copy still points at the 510H successor until
        // setNextStep replaces it; the block clones from the last step backwards so each new
        // successor exists before it is linked.
        try {
            // The last step keeps the null nextStep copied from rfuMss510hStep, which ends the
            // chain.
            rfuMss520hStep = (Step) rfuMss510hStep.clone();
            rfuMss520hStep.setInset(R.drawable.inset_mss_520_h_8);
            connectWireMss520hStep = (Step) connectWireMss510hStep.clone();
            connectWireMss520hStep.setInset(R.drawable.inset_mss_520_h_1).setNextStep(rfuMss520hStep);
            getWireReadyMss520hStep = (Step) getWireReadyMss510hStep.clone();
            getWireReadyMss520hStep.setInset(R.drawable.inset_mss_520_h_3_copy).setNextStep(connectWireMss520hStep);
            wallSwitchReadyMss520hStep = (Step) wallSwitchReadyMss510hStep.clone();
            // Keeps the 510H inset; only the successor is replaced.
            wallSwitchReadyMss520hStep.setNextStep(getWireReadyMss520hStep);
            findNeutralMss520hStep = (Step) findNeutralMss510hStep.clone();
            findNeutralMss520hStep.setInset(R.drawable.inset_mss_520_h_4_copy).setNextStep(wallSwitchReadyMss520hStep);
            doubleCtpMss520hStep = (Step) doubleCtpMss510hStep.clone();
            doubleCtpMss520hStep.setInset(R.drawable.inset_mss_520_h_5_copy).setNextStep(findNeutralMss520hStep);
            removeTesMss520hStep = (Step) removeTesMss510hStep.clone();
            removeTesMss520hStep.setInset(R.drawable.inset_mss_520_h_2_copy).setNextStep(doubleCtpMss520hStep);
            turnOffCbMss520hStep = (Step) turnOffCbMss510hStep.clone();
            turnOffCbMss520hStep.setInset(R.drawable.inset_mss510_4).setNextStep(removeTesMss520hStep);
            toolsMss520hStep = (Step) toolsMss510hStep.clone();
            toolsMss520hStep.setInset(R.drawable.inset_mss_510_h_44).setNextStep(turnOffCbMss520hStep);
            wifiStrengthMss520hStep = (Step) wifiStrengthMss510hStep.clone();
            wifiStrengthMss520hStep.setInset(R.drawable.inset_mss_520_h_15).setNextStep(toolsMss520hStep);
        } catch (
                CloneNotSupportedException e) {
            // Object.clone throws this only for classes without Cloneable, and Step implements it,
            // so the block runs to the end; the catch is there for the checked exception.
            e.printStackTrace();
        }
    }

    private static Step rfuMss530hStep;
    private static Step connectWireMss530hStep;
    private static Step getWireReadyMss530hStep;
    private static Step wallSwitchReadyMss530hStep;
    private static Step findNeutralMss530hStep;
    private static Step doubleCtpMss530hStep;
    private static Step removeTesMss530hStep;
    private static Step turnOffCbMss530hStep;
    private static Step toolsMss530hStep;
    private static Step wifiStrengthMss530hStep;

    static {
        try {
            // Same pattern as the 520H block with 530H insets; region stays as copied from the
            // 510H templates.
            rfuMss530hStep = (Step) rfuMss510hStep.clone();
            rfuMss530hStep.setInset(R.drawable.inset_mss_530_h_8);
            connectWireMss530hStep = (Step) connectWireMss510hStep.clone();
            connectWireMss530hStep.setInset(R.drawable.inset_mss_530_h_1).setNextStep(rfuMss530hStep);
            getWireReadyMss530hStep = (Step) getWireReadyMss510hStep.clone();
            getWireReadyMss530hStep.setInset(R.drawable.inset_mss_530_h_3_copy).setNextStep(connectWireMss530hStep);
            wallSwitchReadyMss530hStep = (Step) wallSwitchReadyMss510hStep.clone();
            wallSwitchReadyMss530hStep.setNextStep(getWireReadyMss530hStep);
            findNeutralMss530hStep = (Step) findNeutralMss510hStep.clone();
            findNeutralMss530hStep.setInset(R.drawable.inset_mss_530_h_4_copy).setNextStep(wallSwitchReadyMss530hStep);
            doubleCtpMss530hStep = (Step) doubleCtpMss510hStep.clone();
            doubleCtpMss530hStep.setInset(R.drawable.inset_mss_530_h_5_copy).setNextStep(findNeutralMss530hStep);
            removeTesMss530hStep = (Step) removeTesMss510hStep.clone();
            removeTesMss530hStep.setInset(R.drawable.inset_mss_530_h_2_copy).setNextStep(doubleCtpMss530hStep);
            turnOffCbMss530hStep = (Step) turnOffCbMss510hStep.clone();
            turnOffCbMss530hStep.setInset(R.drawable.inset_mss510_4).setNextStep(removeTesMss530hStep);
            toolsMss530hStep = (Step) toolsMss510hStep.clone();
            toolsMss530hStep.setInset(R.drawable.inset_mss_510_h_44).setNextStep(turnOffCbMss530hStep);
            wifiStrengthMss530hStep = (Step) wifiStrengthMss510hStep.clone();
            wifiStrengthMss530hStep.setInset(R.drawable.inset_mss_530_h_15).setNextStep(toolsMss530hStep);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private static Step rfuMss510hUkStep;
    private static Step connectWireMss510hUkStep;
    private static Step getWireReadyMss510hUkStep;
    private static Step wallSwitchReadyMss510hUkStep;
    private static Step findNeutralMss510hUkStep;
    private static Step doubleCtpMss510hUkStep;
    private static Step removeTesMss510hUkStep;
    private static Step turnOffCbMss510hUkStep;
    private static Step toolsMss510hUkStep;
    private static Step wifiStrengthMss510hUkStep;

    static {
        try {
            rfuMss510hUkStep = (Step) rfuMss510hStep.clone();
            // UK steps call setRegion last because it returns void and ends the chain of calls.
            // The region is what separates them from EU steps sharing an inset: rfuMss510hUkStep
            // has the same inset as rfuMss510hStep and differs only in region.
            rfuMss510hUkStep.setInset(R.drawable.inset_mss_510_h_8).setRegion(DeviceRegion.UK);
            connectWireMss510hUkStep = (Step) connectWireMss510hStep.clone();
            connectWireMss510hUkStep.setInset(R.drawable.inset_mss_510_h_1_copy).setNextStep(rfuMss510hUkStep).setRegion(DeviceRegion.UK);
            getWireReadyMss510hUkStep = (Step) getWireReadyMss510hStep.clone();
            getWireReadyMss510hUkStep.setInset(R.drawable.inset_mss_510_h_3).setNextStep(connectWireMss510hUkStep).setRegion(DeviceRegion.UK);
            wallSwitchReadyMss510hUkStep = (Step) wallSwitchReadyMss510hStep.clone();
            wallSwitchReadyMss510hUkStep.setNextStep(getWireReadyMss510hUkStep).setRegion(DeviceRegion.UK);
            findNeutralMss510hUkStep = (Step) findNeutralMss510hStep.clone();
            findNeutralMss510hUkStep.setInset(R.drawable.inset_mss_510_h_4).setNextStep(wallSwitchReadyMss510hUkStep).setRegion(DeviceRegion.UK);
            doubleCtpMss510hUkStep = (Step) doubleCtpMss510hStep.clone();
            doubleCtpMss510hUkStep.setInset(R.drawable.inset_mss_510_h_5).setNextStep(findNeutralMss510hUkStep).setRegion(DeviceRegion.UK);
            removeTesMss510hUkStep = (Step) removeTesMss510hStep.clone();
            removeTesMss510hUkStep.setInset(R.drawable.inset_mss_510_h_2).setNextStep(doubleCtpMss510hUkStep).setRegion(DeviceRegion.UK);
            turnOffCbMss510hUkStep = (Step) turnOffCbMss510hStep.clone();
            turnOffCbMss510hUkStep.setInset(R.drawable.inset_mss510_4).setNextStep(removeTesMss510hUkStep).setRegion(DeviceRegion.UK);
            toolsMss510hUkStep = (Step) toolsMss510hStep.clone();
            toolsMss510hUkStep.setInset(R.drawable.inset_mss_510_h_44).setNextStep(turnOffCbMss510hUkStep).setRegion(DeviceRegion.UK);
            wifiStrengthMss510hUkStep = (Step) wifiStrengthMss510hStep.clone();
            wifiStrengthMss510hUkStep.setInset(R.drawable.inset_mss_510_h_15).setNextStep(toolsMss510hUkStep).setRegion(DeviceRegion.UK);
        } catch (
                CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private static Step rfuMss520hUkStep;
    private static Step connectWireMss520hUkStep;
    private static Step getWireReadyMss520hUkStep;
    private static Step wallSwitchReadyMss520hUkStep;
    private static Step findNeutralMss520hUkStep;
    private static Step doubleCtpMss520hUkStep;
    private static Step removeTesMss520hUkStep;
    private static Step turnOffCbMss520hUkStep;
    private static Step toolsMss520hUkStep;
    private static Step wifiStrengthMss520hUkStep;

    static {
        try {
            rfuMss520hUkStep = (Step) rfuMss510hStep.clone();
            // The UK 520H last screen shares its inset with rfuMss520hStep, so
            // resolveHubDeviceType checks the EU variant with region first.
            rfuMss520hUkStep.setInset(R.drawable.inset_mss_520_h_8).setRegion(DeviceRegion.UK);
            connectWireMss520hUkStep = (Step) connectWireMss510hStep.clone();
            connectWireMss520hUkStep.setInset(R.drawable.inset_mss_520_h_1_copy).setNextStep(rfuMss520hUkStep).setRegion(DeviceRegion.UK);
            getWireReadyMss520hUkStep = (Step) getWireReadyMss510hStep.clone();
            getWireReadyMss520hUkStep.setInset(R.drawable.inset_mss_520_h_3).setNextStep(connectWireMss520hUkStep).setRegion(DeviceRegion.UK);
            wallSwitchReadyMss520hUkStep = (Step) wallSwitchReadyMss510hStep.clone();
            wallSwitchReadyMss520hUkStep.setNextStep(getWireReadyMss520hUkStep).setRegion(DeviceRegion.UK);
            findNeutralMss520hUkStep = (Step) findNeutralMss510hStep.clone();
            findNeutralMss520hUkStep.setInset(R.drawable.inset_mss_520_h_4).setNextStep(wallSwitchReadyMss520hUkStep).setRegion(DeviceRegion.UK);
            doubleCtpMss520hUkStep = (Step) doubleCtpMss510hStep.clone();
            doubleCtpMss520hUkStep.setInset(R.drawable.inset_mss_520_h_5).setNextStep(findNeutralMss520hUkStep).setRegion(DeviceRegion.UK);
            removeTesMss520hUkStep = (Step) removeTesMss510hStep.clone();
            removeTesMss520hUkStep.setInset(R.drawable.inset_mss_520_h_2).setNextStep(doubleCtpMss520hUkStep).setRegion(DeviceRegion.UK);
            turnOffCbMss520hUkStep = (Step) turnOffCbMss510hStep.clone();
            turnOffCbMss520hUkStep.setInset(R.drawable.inset_mss510_4).setNextStep(removeTesMss520hUkStep).setRegion(DeviceRegion.UK);
            toolsMss520hUkStep = (Step) toolsMss510hStep.clone();
            toolsMss520hUkStep.setInset(R.drawable.inset_mss_510_h_44).setNextStep(turnOffCbMss520hUkStep).setRegion(DeviceRegion.UK);
            wifiStrengthMss520hUkStep = (Step) wifiStrengthMss510hStep.clone();
            wifiStrengthMss520hUkStep.setInset(R.drawable.inset_mss_520_h_15).setNextStep(toolsMss520hUkStep).setRegion(DeviceRegion.UK);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    private static Step rfuMss530hUkStep;
    private static Step connectWireMss530hUkStep;
    private static Step getWireReadyMss530hUkStep;
    private static Step wallSwitchReadyMss530hUkStep;
    private static Step findNeutralMss530hUkStep;
    private static Step doubleCtpMss530hUkStep;
    private static Step removeTesMss530hUkStep;
    private static Step turnOffCbMss530hUkStep;
    private static Step toolsMss530hUkStep;
    private static Step wifiStrengthMss530hUkStep;

    static {
        try {
            rfuMss530hUkStep = (Step) rfuMss510hStep.clone();
            rfuMss530hUkStep.setInset(R.drawable.inset_mss_530_h_8).setRegion(DeviceRegion.UK);
            connectWireMss530hUkStep = (Step) connectWireMss510hStep.clone();
            connectWireMss530hUkStep.setInset(R.drawable.inset_mss_530_h_1_copy).setNextStep(rfuMss530hUkStep).setRegion(DeviceRegion.UK);
            getWireReadyMss530hUkStep = (Step) getWireReadyMss510hStep.clone();
            getWireReadyMss530hUkStep.setInset(R.drawable.inset_mss_530_h_3).setNextStep(connectWireMss530hUkStep).setRegion(DeviceRegion.UK);
            wallSwitchReadyMss530hUkStep = (Step) wallSwitchReadyMss510hStep.clone();
            wallSwitchReadyMss530hUkStep.setNextStep(getWireReadyMss530hUkStep).setRegion(DeviceRegion.UK);
            findNeutralMss530hUkStep = (Step) findNeutralMss510hStep.clone();
            findNeutralMss530hUkStep.setInset(R.drawable.inset_mss_530_h_4).setNextStep(wallSwitchReadyMss530hUkStep).setRegion(DeviceRegion.UK);
            doubleCtpMss530hUkStep = (Step) doubleCtpMss510hStep.clone();
            doubleCtpMss530hUkStep.setInset(R.drawable.inset_mss_530_h_5).setNextStep(findNeutralMss530hUkStep).setRegion(DeviceRegion.UK);
            removeTesMss530hUkStep = (Step) removeTesMss510hStep.clone();
            removeTesMss530hUkStep.setInset(R.drawable.inset_mss_530_h_2).setNextStep(doubleCtpMss530hUkStep).setRegion(DeviceRegion.UK);
            turnOffCbMss530hUkStep = (Step) turnOffCbMss510hStep.clone();
            turnOffCbMss530hUkStep.setInset(R.drawable.inset_mss510_4).setNextStep(removeTesMss530hUkStep).setRegion(DeviceRegion.UK);
            toolsMss530hUkStep = (Step) toolsMss510hStep.clone();
            toolsMss530hUkStep.setInset(R.drawable.inset_mss_510_h_44).setNextStep(turnOffCbMss530hUkStep).setRegion(DeviceRegion.UK);
            wifiStrengthMss530hUkStep = (Step) wifiStrengthMss510hStep.clone();
            wifiStrengthMss530hUkStep.setInset(R.drawable.inset_mss_530_h_15).setNextStep(toolsMss530hUkStep).setRegion(DeviceRegion.UK);
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
    }

    /**
     * MSS710 chain: tools 1, turnOffPower 2, getWireReady 3, connectWire 4 and this step 5, whose
     * null nextStep sends the forward button to AddStep2Activity. This step and
     * connectWireMss710Step use the constructor with a note, so the note view is shown on them.
     */
    private static Step rfuMss710Step = new Step(
            DeviceModel.MSS710,
            DeviceRegion.UN,
            null,
            5,
            R.string.getRFU,
            R.drawable.inset_mss_710_17,
            R.string.mss710readyForUse,
            R.string.next,
            0, 0,
            R.string.mss710readyForUseNote
    );

    private static Step connectWireMss710Step = new Step(
            DeviceModel.MSS710,
            DeviceRegion.UN,
            rfuMss710Step,
            4,
            R.string.connectTW,
            R.drawable.inset_mss_710_18,
            R.string.mss710connectWires,
            R.string.next,
            0, 0,
            R.string.mss710connectWiresNote
    );

    private static Step getWireReadyMss710Step = new Step(
            DeviceModel.MSS710,
            DeviceRegion.UN,
            connectWireMss710Step,
            3,
            R.string.getTWR,
            R.drawable.inset_mss_710_19,
            R.string.mss710wireReadyDesc,
            R.string.next,
            0
    );

    /**
     * If this drawable inflates to an AnimationDrawable, onWindowFocusChanged starts it.
     */
    private static Step turnOffPowerMss710Step = new Step(
            DeviceModel.MSS710,
            DeviceRegion.UN,
            getWireReadyMss710Step,
            2,
            R.string.turnOffPower,
            R.drawable.anim_turn_off_power,
            R.string.turnOffPowerDesc,
            R.string.next,
            0, 0
    );

    /**
     * Entry step of createMss710Intent.
     */
    private static Step toolsMss710Step = new Step(
            DeviceModel.MSS710,
            DeviceRegion.UN,
            turnOffPowerMss710Step,
            1,
            R.string.toolsYMN,
            R.drawable.inset_mss_710_01,
            R.string.mss710Tools,
            R.string.letsGS,
            0
    );

    /**
     * Fills every view from currentStep. The extra is read first, and the bound views are touched
     * only after setContentView.
     */
    @Override
    protected void initViews(Bundle savedInstanceState) {
        setTitleEnabled(true);
        currentStep = (Step) getIntent().getSerializableExtra("com.branenia.branenia.EXTRA_STEP");
        setContentView(R.layout.activity_wall_switch_install);
        // Only with the "ru" language setting the subtitle gets dp_8 of left and right padding;
        // other languages keep the layout's padding.
        if (LocaleSettings.getInstance().getLanguage().equals("ru")){
            int padding = getPixelSize(R.dimen.dp_8);
            subtitle.setPadding(padding, 0, padding, 0);
        }
        getTitleLayout().setLeftIcon(R.drawable.arraw_left, v -> finish());
        getTitleLayout().setTitle(getString(currentStep.title));
        // A zero id means unset, so the layout's own image or text is left in place.
        if (currentStep.inset != 0) inset.setImageResource(currentStep.inset);
        if (currentStep.subTitle != 0) subtitle.setText(getString(currentStep.subTitle));
        if (currentStep.btnText != 0) primaryBtn.setText(getString(currentStep.btnText));
        // The secondary action is hidden rather than left with the layout's text when the step
        // defines none.
        if (currentStep.secondaryBtn != 0)
            secondaryBtn.setText(getString(currentStep.secondaryBtn));
        else
            secondaryBtn.setVisibility(View.GONE);
        ll_hot.setVisibility(currentStep.showHot ? View.VISIBLE : View.GONE);
        ll_grounding.setVisibility(currentStep.showGrounding ? View.VISIBLE : View.GONE);
        ll_neutral.setVisibility(currentStep.showNeutral ? View.VISIBLE : View.GONE);
        if (currentStep.noBtn != 0) {
            noBtn.setVisibility(View.VISIBLE);
            // setText with an int treats it as a string resource id.
            noBtn.setText(currentStep.noBtn);
        } else
            noBtn.setVisibility(View.GONE);
        if (currentStep.note > 0) {
            note.setText(currentStep.note);
            note.setVisibility(View.VISIBLE);
        }
        // Steps numbered 7 to 9, 5 or 11 show the inset without margins. Numbers are shared across
        // models, so this also hits MSS710's step 5 and MSS510's removeTes step 5.
        if (currentStep.number >= 7 && currentStep.number <= 9
                || currentStep.number == 5
                || currentStep.number == 11) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) inset.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            inset.setLayoutParams(params);
        }
        // Every model other than MSS510, so both MSS510H-based and MSS710 steps, takes the 510h
        // colours and label texts; the neutral label and swatch reuse the ground colour.
        if (currentStep.model != DeviceModel.MSS510) {
            hot.setTextColor(getResources().getColor(R.color.color_510h_hot));
            ground.setTextColor(getResources().getColor(R.color.color_510h_ground));
            neutral.setTextColor(getResources().getColor(R.color.color_510h_ground));
            hotRect.setBackgroundColor(getResources().getColor(R.color.color_510h_hot));
            groundRect.setBackgroundColor(getResources().getColor(R.color.color_510h_ground));
            neutralRect.setBackgroundColor(getResources().getColor(R.color.color_510h_ground));
            hot.setText(R.string.mss510hHot);
            ground.setText(R.string.mss510hGround);
            neutral.setText(R.string.mss510hNeutral);
        }
        // The 100 ms delay lets the views be laid out so they report real heights. The null check
        // covers scrollView being null by the time the callback runs. expand() runs when the content
        // fits and collapse() when it overflows.
        scrollView.postDelayed(() -> {
            if (scrollView != null)
                if (!isContentOverflowing())
                    subtitle.expand();
                else subtitle.collapse();
        }, 100);
    }

    /**
     * True when the scroll view is shorter than its content plus vertical padding: height 800 with
     * content 760 and paddings 24 + 24 gives 808, so it overflows and the subtitle collapses.
     */
    private boolean isContentOverflowing() {
        final int scrollContentHeight = scrollContent.getHeight();
        return scrollView.getHeight()
                < scrollContentHeight + scrollView.getPaddingTop() + scrollView.getPaddingBottom();
    }

    /**
     * Starts the inset animation once the window gains focus; inset already holds the step's
     * drawable from initViews, and static images are skipped by the instanceof check.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (inset.getDrawable() instanceof AnimationDrawable)
            ((AnimationDrawable) inset.getDrawable()).start();
    }

    /**
     * One handler for the three buttons; each branch ends with break so a click runs one action.
     */
    @OnClick({R.id.bt_auto, R.id.bt_no, R.id.tv_led})
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_led:
                // On a step numbered 1 the secondary action leaves the guide and opens
                // AddStep3Activity.
                if (currentStep.number == 1) {
                    openAddStep3();
                    break;
                }
                // On any other step it opens the wire-extension dialog, built once per activity;
                // its continue action dismisses it and starts this step's own nextStep.
                if (extendWireDialog == null)
                    extendWireDialog = new InstallStepDialog(this, extendWireStep, (dialogView) -> {
                        extendWireDialog.dismiss();
                        Intent intent = new Intent(this, WallSwitchInstallActivity.class);
                        intent.putExtra("com.branenia.branenia.EXTRA_STEP", currentStep.nextStep);
                        startActivity(intent);
                    });
                extendWireDialog.show();
                break;
            case R.id.bt_auto:
                // A null nextStep marks the last screen of a chain, which hands over to
                // AddStep2Activity with the resolved DeviceType.
                Step nextStep = currentStep.nextStep;
                if (nextStep == null) {
                    openAddStep2();
                    break;
                }
                Intent intent = new Intent(this, WallSwitchInstallActivity.class);
                // The Step travels by Java serialization, and since nextStep is a non-transient
                // field the rest of the chain travels with it.
                intent.putExtra("com.branenia.branenia.EXTRA_STEP", nextStep);
                startActivity(intent);
                break;
            case R.id.bt_no:
                // 'No' on step 7 shows the dead-end dialog; its confirm action dismisses it and
                // calls ActivityStack's finishAllExceptRoot().
                if (currentStep.number == 7) {
                    if (deadEndDialog == null) {
                        deadEndDialog = new InstallStepDialog(this, deadEndStep, (dialogView) -> {
                            deadEndDialog.dismiss();
                            ActivityStack.getInstance().finishAllExceptRoot();
                        });
                        // The message is set once, when the dialog is built, from deadEndDesc
                        // formatted with the model's string in upper case.
                        deadEndDialog.setMessage(getString(R.string.deadEndDesc, currentStep.model.toString().toUpperCase()));
                    }
                    deadEndDialog.show();
                    break;
                }
                // 'No' on step 1 skips the preparation screens and jumps to the breaker step
                // chosen by resolveNextStep.
                if (currentStep.number == 1) {
                    Intent intent1 = new Intent(this, WallSwitchInstallActivity.class);
                    intent1.putExtra("com.branenia.branenia.EXTRA_STEP", resolveNextStep());
                    startActivity(intent1);
                    break;
                }
                // 'No' on step 4 skips the wiring screens; on any other number the button does
                // nothing.
                if (currentStep.number == 4)
                    openAddStep2();

                break;
            default:
                break;
        }
    }

    /**
     * Finds the breaker step for the current first screen by comparing inset and region with each
     * hub wifi step, values rather than references, since the step reaches this activity by
     * serialization. EU and UK wifi steps of a model share an inset, so region decides:
     * inset_mss_510_h_15 with region UK returns turnOffCbMss510hUkStep.
     */
    private Step resolveNextStep() {
        if (currentStep.inset == wifiStrengthMss510hStep.inset
                && currentStep.region == wifiStrengthMss510hStep.region)
            return turnOffCbMss510hStep;
        if (currentStep.inset == wifiStrengthMss520hStep.inset
                && currentStep.region == wifiStrengthMss520hStep.region)
            return turnOffCbMss520hStep;
        if (currentStep.inset == wifiStrengthMss530hStep.inset
                && currentStep.region == wifiStrengthMss530hStep.region)
            return turnOffCbMss530hStep;
        if (currentStep.inset == wifiStrengthMss510hUkStep.inset
                && currentStep.region == wifiStrengthMss510hUkStep.region)
            return turnOffCbMss510hUkStep;
        if (currentStep.inset == wifiStrengthMss520hUkStep.inset
                && currentStep.region == wifiStrengthMss520hUkStep.region)
            return turnOffCbMss520hUkStep;
        if (currentStep.inset == wifiStrengthMss530hUkStep.inset
                && currentStep.region == wifiStrengthMss530hUkStep.region)
            return turnOffCbMss530hUkStep;

        // Anything unmatched, such as startMss510Step, falls back to the MSS510 breaker step.
        return turnOffCbMss510Step;
    }

    /**
     * Built on first use and reused for later clicks in the same activity; each captures the step
     * current when it was built.
     */
    private InstallStepDialog deadEndDialog;
    private InstallStepDialog extendWireDialog;


    /**
     * Static entry points: the caller starts the returned intent, which opens this activity at the
     * chain's first step.
     */
    public static Intent createMss710Intent(Context context) {
        return createIntent(context, toolsMss710Step);
    }

    public static Intent createMss510Intent(Context context) {
        return createIntent(context, startMss510Step);
    }

    /**
     * Chooses the UK hub chain by the DeviceType's icon id: device029_eu gives 520H UK,
     * device030_eu gives 530H UK, any other icon gives 510H UK.
     */
    public static Intent createIntentForType(Context context, DeviceType type) {
        if (type.getIcon() == R.drawable.device029_eu)
            return createIntent(context, wifiStrengthMss520hUkStep);
        if (type.getIcon() == R.drawable.device030_eu)
            return createIntent(context, wifiStrengthMss530hUkStep);
        return createIntent(context, wifiStrengthMss510hUkStep);
    }

    /**
     * Same icon mapping as createIntentForType, but returning the chains that are not set to UK.
     */
    public static Intent createPrepareIntentForType(Context context, DeviceType type) {
        if (type.getIcon() == R.drawable.device029_eu)
            return createIntent(context, wifiStrengthMss520hStep);
        if (type.getIcon() == R.drawable.device030_eu)
            return createIntent(context, wifiStrengthMss530hStep);
        return createIntent(context, wifiStrengthMss510hStep);
    }


    /**
     * Factories and onClick put the step under this same key, which initViews reads back.
     */
    private static Intent createIntent(Context context, Step step) {
        Intent intent = new Intent(context, WallSwitchInstallActivity.class);
        intent.putExtra("com.branenia.branenia.EXTRA_STEP", step);
        return intent;
    }

    /**
     * Hands over to AddStep3Activity with the DeviceType resolved from currentStep under
     * "EXTRA_DEVICE_TYPE".
     */
    private void openAddStep3() {
        Intent intent = new Intent(this, AddStep3Activity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", resolveDeviceType());
        startActivity(intent);
    }

    /**
     * MSS510 and MSS710 map directly by model. Every hub step, cloned ones included, keeps model
     * MSS510H because setModel is never called, so those go to resolveHubDeviceType.
     */
    private DeviceType resolveDeviceType() {
        return currentStep.model.equals(DeviceModel.MSS510) ?
                DeviceType.mss510 : currentStep.model.equals(DeviceModel.MSS710) ?
                DeviceType.mss710 : resolveHubDeviceType();
    }

    // Variant is recognised by the final step's inset and region or by the step that follows the breaker step.
    private DeviceType resolveHubDeviceType() {
        // Tests run in order, and for 520H and 530H the EU test with a region check precedes the
        // UK test on inset alone. The last 520H UK screen, inset inset_mss_520_h_8 with region UK,
        // fails the mss520H test on region and then matches mss520H_UK; a 510H EU step matches
        // nothing and yields mss510H.
        return currentStep.inset == rfuMss510hUkStep.inset && currentStep.region == rfuMss510hUkStep.region ||
                (currentStep.nextStep != null
                        && currentStep.nextStep.inset == removeTesMss510hUkStep.inset) ?
                DeviceType.mss510H_UK : currentStep.inset == rfuMss520hStep.inset && currentStep.region == rfuMss520hStep.region ||
                (currentStep.nextStep != null
                        && currentStep.nextStep.inset == removeTesMss520hStep.inset) ?
                DeviceType.mss520H : currentStep.inset == rfuMss520hUkStep.inset ||
                (currentStep.nextStep != null
                        && currentStep.nextStep.inset == removeTesMss520hUkStep.inset) ?
                DeviceType.mss520H_UK : currentStep.inset == rfuMss530hStep.inset && currentStep.region == rfuMss530hStep.region ||
                (currentStep.nextStep != null
                        && currentStep.nextStep.inset == removeTesMss530hStep.inset) ?
                DeviceType.mss530H : currentStep.inset == rfuMss530hUkStep.inset ||
                (currentStep.nextStep != null
                        && currentStep.nextStep.inset == removeTesMss530hUkStep.inset) ?
                DeviceType.mss530H_UK :DeviceType.mss510H;
    }

    /**
     * Hands over to AddStep2Activity; reached from the last screen of a chain and from 'no' on
     * step 4.
     */
    private void openAddStep2() {
        Intent intent = new Intent(this, AddStep2Activity.class);
        intent.putExtra("EXTRA_DEVICE_TYPE", resolveDeviceType());
        startActivity(intent);
    }

    /**
     * One screen of the guide: resource ids for title, image, subtitle and buttons, where 0 means
     * unset, a position number, which wire rows to show, and the successor. Serializable so it can
     * travel in the intent extra, Cloneable so variant chains can copy the 510H steps.
     */
    public static class Step implements Serializable, Cloneable {


        public int grounding;
        public int hot;
        public int neutral;

        public DeviceModel model;
        public int title;
        public int inset;
        /**
         * number drives the special cases in initViews and onClick (1, 4, 5, 7 to 9 and 11), so
         * changing it changes behaviour, not only display.
         */
        public int subTitle, btnText, secondaryBtn, number, noBtn, note;
        public DeviceRegion region;
        public boolean showGrounding = false, showNeutral = false, showHot = false, showClose = false;
        /**
         * Link to the next screen; null ends the chain. It is serialized together with the step.
         */
        Step nextStep;

        /**
         * Base form setting every common field, model and region included; the flag constructors
         * delegate here.
         */
        public Step(
                DeviceModel model, DeviceRegion region, Step nextStep, int number, int title,
                int inset, int subTitle, int btnText, int secondaryBtn) {
            this.nextStep = nextStep;
            this.number = number;
            this.title = title;
            this.inset = inset;
            this.subTitle = subTitle;
            this.btnText = btnText;
            this.secondaryBtn = secondaryBtn;
            this.model = model;
            this.region = region;
        }

        /**
         * Sets noBtn together with the common fields; used by steps whose 'no' button skips ahead
         * and by turnOffPowerMss710Step.
         */
        public Step(DeviceModel model, DeviceRegion region, Step nextStep, int number, int title,
                    int inset, int subTitle, int btnText, int secondaryBtn, int noBtn) {
            this.model = model;
            this.nextStep = nextStep;
            this.number = number;
            this.title = title;
            this.inset = inset;
            this.subTitle = subTitle;
            this.btnText = btnText;
            this.secondaryBtn = secondaryBtn;
           this.noBtn = noBtn;


        }
        /**
         * Sets both noBtn and note; used by the MSS710 steps that show a note.
         */
        public Step(DeviceModel model, DeviceRegion region, Step nextStep, int number, int title, int inset, int subTitle, int btnText, int secondaryBtn, int noBtn, int note) {
            this.nextStep = nextStep;
            this.number = number;
            this.title = title;
            this.inset = inset;
            this.subTitle = subTitle;
            this.btnText = btnText;
            this.secondaryBtn = secondaryBtn;
            this.note = note;
            this.noBtn = noBtn;
            this.model = model;
            this.region = region;
        }

        /**
         * Setters return this so the static blocks can chain them; setRegion is the exception.
         */
        public Step setInset(int inset) {
            this.inset = inset;
            return this;
        }

        public Step setNextStep(Step nextStep) {
            this.nextStep = nextStep;
            return this;
        }

        public Step setModel(DeviceModel model) {
            this.model = model;
            return this;
        }

        /**
         * Shallow copy via Object.clone: ints and enums are copied, and nextStep still references
         * the original successor until replaced.
         */
        @Override
        public Object clone() throws CloneNotSupportedException {
            return super.clone();
        }

        /**
         * Returns void, so it has to be the last call in a chain of setters.
         */
        public void setRegion(DeviceRegion region) {
            this.region = region;
        }

        public Step(DeviceModel model, DeviceRegion region, Step nextStep, int number, int title,
                    int inset, int subTitle, int btnText, int secondaryBtn, boolean showClose) {
            this(model, region, nextStep, number, title, inset, subTitle, btnText, secondaryBtn);
            this.showClose = showClose;
        }

        /**
         * Flag order is grounding, hot, neutral, which differs from the hot, grounding, neutral
         * order in which initViews sets the rows.
         */
        public Step(
                DeviceModel model, DeviceRegion region, Step nextStep, int number, int title,
                int inset, int subTitle, int btnText, int secondaryBtn,
                boolean showGrounding, boolean showHot, boolean showNeutral) {
            this(model, region, nextStep, number, title, inset, subTitle, btnText, secondaryBtn);
            this.showGrounding = showGrounding;
            this.showHot = showHot;
            this.showNeutral = showNeutral;
        }

        /**
         * Same as the form above plus a noBtn id, passed before the three flags; used by the
         * findNeutral steps.
         */
        public Step(
                DeviceModel model, DeviceRegion region, Step nextStep, int number, int title,
                int inset, int subTitle, int btnText, int secondaryBtn, int noBtn,
                boolean showGrounding, boolean showHot, boolean showNeutral) {
            this(model, region, nextStep, number, title, inset, subTitle, btnText, secondaryBtn);
            this.showGrounding = showGrounding;
            this.showHot = showHot;
            this.showNeutral = showNeutral;
            this.noBtn = noBtn;
        }

        /**
         * Adds showClose to the three row flags; only extendWireStep is built with this form.
         */
        public Step(DeviceModel model, DeviceRegion region, Step nextStep, int number, int title,
                    int inset, int subTitle, int btnText, int secondaryBtn, boolean showGrounding,
                    boolean showHot, boolean showNeutral, boolean showClose) {
            this(model, region, nextStep, number, title, inset, subTitle, btnText, secondaryBtn,
                    showGrounding, showHot, showNeutral);
            this.showClose = showClose;
        }

        /**
         * The hash is the inset id alone; equals is inherited from Object, so two steps with the
         * same inset still compare unequal.
         */
        @Override
        public int hashCode() {
            return inset;
        }
    }
}
