/*
 * Builds the app's object graph and gives Android components their dependencies. create() runs
 * Builder.build, which supplies default AppModule and SceneModule instances. The constructor's
 * initialize step then assigns each Provider field once, with scoped ones wrapped in DoubleCheck
 * so that each caches one instance. injectApp gives App two dispatchers: one keyed by 24 Activity
 * classes and one keyed by a single Service class. At dispatch time a provider yields a fresh
 * nested builder, which is seeded with the instance and built into an inner class whose inject
 * method reads the outer component's fields and passes shared objects to the injector helper
 * classes.
 */
package com.branenia.branenia.di.component;

import android.app.Activity;
import android.app.Service;
import android.arch.lifecycle.ViewModel;
import android.support.v4.app.Fragment;

import com.branenia.data.devices.DeviceManager;
import com.branenia.branenia.App;
import com.branenia.branenia.AppInjectorSetter;
import com.branenia.branenia.adapter.DeviceHeadAdapter;
import com.branenia.branenia.adapter.DeviceHeadAdapterFactory;
import com.branenia.branenia.adapter.DeviceHeadAdapterMembersInjector;
import com.branenia.branenia.data.SceneRepository;
import com.branenia.branenia.di.builder.AlmostDoneActivityModule;
import com.branenia.branenia.di.builder.AppModule;
import com.branenia.branenia.di.builder.AutoOffTimeActivityModule;
import com.branenia.branenia.di.builder.BaseManagerFactory;
import com.branenia.branenia.di.builder.ChangeLanguageActivityModule;
import com.branenia.branenia.di.builder.ChangeNameActivityModule;
import com.branenia.branenia.di.builder.ChangeSceneActivityModule;
import com.branenia.branenia.di.builder.ChangeSceneIconActivityModule;
import com.branenia.branenia.di.builder.DataManagerFactory;
import com.branenia.branenia.di.builder.DeviceDetailActivityModule;
import com.branenia.branenia.di.builder.DeviceFragmentModule;
import com.branenia.branenia.di.builder.GiveNameActivitySubcomponent;
import com.branenia.branenia.di.builder.GlideConfigFactory;
import com.branenia.branenia.di.builder.HeadDeviceActivitySubcomponent;
import com.branenia.branenia.di.builder.MSS510GangsActivityModule;
import com.branenia.branenia.di.builder.MainActivitySubcomponent;
import com.branenia.branenia.di.builder.BraneniaAppWidgetServiceSubcomponent;
import com.branenia.branenia.di.builder.NavigatorFactory;
import com.branenia.branenia.di.builder.NewPowerConsumptionActivitySubcomponent;
import com.branenia.branenia.di.builder.NewScheduleTimeActivitySubcomponent;
import com.branenia.branenia.di.builder.NewSelectDeviceActivitySubcomponent;
import com.branenia.branenia.di.builder.OutdoorPlugActivitySubcomponent;
import com.branenia.branenia.di.builder.PersonFragmentSubcomponent;
import com.branenia.branenia.di.builder.ProtectorActivitySubcomponent;
import com.branenia.branenia.di.builder.ProtectorSettingActivitySubcomponent;
import com.branenia.branenia.di.builder.RuleDetailActivitySubcomponent;
import com.branenia.branenia.di.builder.RuleFragmentSubcomponent;
import com.branenia.branenia.di.builder.SceneActionActivitySubcomponent;
import com.branenia.branenia.di.builder.SceneActionAdapterFactory;
import com.branenia.branenia.di.builder.SceneActionsFactory;
import com.branenia.branenia.di.builder.SceneChannelAdapterFactory;
import com.branenia.branenia.di.builder.SceneFragmentSubcomponent;
import com.branenia.branenia.di.builder.SceneHeadAdapterFactory;
import com.branenia.branenia.di.builder.SceneIconAdapterFactory;
import com.branenia.branenia.di.builder.SceneIconsFactory;
import com.branenia.branenia.di.builder.SceneItemAdapterFactory;
import com.branenia.branenia.di.builder.SceneModule;
import com.branenia.branenia.di.builder.SceneRepositoryFactory;
import com.branenia.branenia.di.builder.SceneScheduleTimeActivitySubcomponent;
import com.branenia.branenia.di.builder.SceneSettingsActivitySubcomponent;
import com.branenia.branenia.di.builder.SceneSettingsAdapterFactory;
import com.branenia.branenia.di.builder.SelectChannelActionActivityModule;
import com.branenia.branenia.di.builder.UtilsManagerFactory;
import com.branenia.branenia.di.builder.WallSwitchActivityModule;
import com.branenia.branenia.di.builder.WidgetConfigureActivityModule;
import com.branenia.branenia.di.builder.WidgetDataManagerFactory;
import com.branenia.branenia.scene.activity.ChangeSceneIconActivity;
import com.branenia.branenia.scene.activity.ChangeSceneIconActivityInjector;
import com.branenia.branenia.scene.activity.ChangeSceneIconViewModel;
import com.branenia.branenia.scene.activity.ChangeSceneIconViewModelFactory;
import com.branenia.branenia.scene.activity.SceneActionActivity;
import com.branenia.branenia.scene.activity.SceneActionActivityInjector;
import com.branenia.branenia.scene.activity.SceneActionViewModel;
import com.branenia.branenia.scene.activity.SceneActionViewModelFactory;
import com.branenia.branenia.scene.activity.SceneSettingsActivity;
import com.branenia.branenia.scene.activity.SceneSettingsActivityInjector;
import com.branenia.branenia.scene.activity.SceneSettingsViewModel;
import com.branenia.branenia.scene.activity.SceneSettingsViewModelFactory;
import com.branenia.branenia.scene.activity.SelectChannelActionActivity;
import com.branenia.branenia.scene.activity.SelectChannelActionActivityInjector;
import com.branenia.branenia.scene.activity.SelectChannelActionViewModel;
import com.branenia.branenia.scene.activity.SelectChannelActionViewModelFactory;
import com.branenia.branenia.scene.fragment.SceneFragment;
import com.branenia.branenia.scene.fragment.SceneFragmentInjector;
import com.branenia.branenia.scene.fragment.SceneViewModel;
import com.branenia.branenia.scene.fragment.SceneViewModelFactory;
import com.branenia.branenia.scene.viewmodel.ViewModelFactory;
import com.branenia.branenia.scene.viewmodel.ViewModelFactoryProvider;
import com.branenia.branenia.ui.Navigator;
import com.branenia.branenia.ui.addRule.AutoOffTimeActivity;
import com.branenia.branenia.ui.addRule.AutoOffTimeInjector;
import com.branenia.branenia.ui.addRule.AutoOffViewModel;
import com.branenia.branenia.ui.addRule.AutoOffViewModel_Factory;
import com.branenia.branenia.ui.addRule.GiveNameActivity;
import com.branenia.branenia.ui.addRule.GiveNameInjector;
import com.branenia.branenia.ui.addRule.NewScheduleTimeActivity;
import com.branenia.branenia.ui.addRule.NewScheduleTimeInjector;
import com.branenia.branenia.ui.addRule.NewSelectDeviceActivity;
import com.branenia.branenia.ui.addRule.NewSelectDeviceInjector;
import com.branenia.branenia.ui.addRule.NewSelectDeviceViewModel;
import com.branenia.branenia.ui.addRule.NewSelectDeviceViewModel_Factory;
import com.branenia.branenia.ui.addRule.SceneScheduleTimeActivity;
import com.branenia.branenia.ui.addRule.SceneScheduleTimeInjector;
import com.branenia.branenia.ui.addRule.SceneScheduleTimeViewModel;
import com.branenia.branenia.ui.addRule.SceneScheduleTimeViewModel_Factory;
import com.branenia.branenia.ui.addRule.ScheduleTimeViewModel;
import com.branenia.branenia.ui.addRule.ScheduleTimeViewModel_Factory;
import com.branenia.branenia.ui.base.MBaseActivityInjector;
import com.branenia.branenia.ui.deviceDetail.DeviceDetailActivity;
import com.branenia.branenia.ui.deviceDetail.NewPowerConsumptionActivity;
import com.branenia.branenia.ui.deviceDetail.NewPowerConsumptionViewModel;
import com.branenia.branenia.ui.deviceDetail.NewPowerConsumptionViewModel_Factory;
import com.branenia.branenia.ui.deviceDetail.ViewModelFactoryInjector;
import com.branenia.branenia.ui.fastInstall.AlmostDoneActivity;
import com.branenia.branenia.ui.fastInstall.HeadDeviceActivity;
import com.branenia.branenia.ui.fastInstall.HeadDeviceFieldSetter;
import com.branenia.branenia.ui.main.MainActivity;
import com.branenia.branenia.ui.main.MainActivityInjector;
import com.branenia.branenia.ui.main.device.DeviceFragment;
import com.branenia.branenia.ui.main.device.DeviceSceneInjector;
import com.branenia.branenia.ui.main.person.AppUpdaterInjector;
import com.branenia.branenia.ui.main.person.PersonFragment;
import com.branenia.branenia.ui.main.ruler.RuleFragment;
import com.branenia.branenia.ui.main.ruler.RuleFragmentInjector;
import com.branenia.branenia.ui.main.ruler.RuleViewModel;
import com.branenia.branenia.ui.main.ruler.RuleViewModelFactory;
import com.branenia.branenia.ui.protector.OutdoorPlugActivityFieldInjector;
import com.branenia.branenia.ui.protector.OutdoorPlugActivity;
import com.branenia.branenia.ui.protector.ProtectorActivity;
import com.branenia.branenia.ui.protector.ProtectorActivityFieldInjector;
import com.branenia.branenia.ui.protector.ProtectorSettingActivity;
import com.branenia.branenia.ui.protector.ProtectorSettingActivityFieldInjector;
import com.branenia.branenia.ui.ruleDetail.ChangeNameActivity;
import com.branenia.branenia.ui.ruleDetail.ChangeNameActivityInjector;
import com.branenia.branenia.ui.ruleDetail.ChangeSceneActivity;
import com.branenia.branenia.ui.ruleDetail.ChangeSceneActivityInjector;
import com.branenia.branenia.ui.ruleDetail.ChangeSceneViewModel;
import com.branenia.branenia.ui.ruleDetail.ChangeSceneViewModel_Factory;
import com.branenia.branenia.ui.ruleDetail.RuleDetailActivity;
import com.branenia.branenia.ui.ruleDetail.RuleDetailActivityInjector;
import com.branenia.branenia.ui.setting.ChangeLanguageActivity;
import com.branenia.branenia.ui.setting.ChangeLanguageActivityInjector;
import com.branenia.branenia.ui.wallswitch.GangViewModel;
import com.branenia.branenia.ui.wallswitch.GangViewModelFactory;
import com.branenia.branenia.ui.wallswitch.MSS510GangsActivity;
import com.branenia.branenia.ui.wallswitch.MSS510GangsActivityMembersInjector;
import com.branenia.branenia.ui.wallswitch.WallSwitchActivity;
import com.branenia.branenia.ui.wallswitch.WallSwitchActivityMembersInjector;
import com.branenia.branenia.ui.wallswitch.WallSwitchViewModel;
import com.branenia.branenia.ui.wallswitch.WallSwitchViewModel_Factory;
import com.branenia.branenia.ui.widget.WidgetConfigureActivity;
import com.branenia.branenia.ui.widget.WidgetConfigureActivityMembersInjector;
import com.branenia.branenia.utils.S3UploadManager;
import com.branenia.branenia.utils.WidgetDataManager;
import com.branenia.branenia.utils.glide.ImageLoader;
import com.branenia.branenia.widgets.BraneniaAppWidgetService;
import com.branenia.model.scene.SceneAction;
import com.branenia.model.scene.SceneIcon;
import com.branenia.version.VersionChecker;
import com.branenia.version.VersionCheckerFactory;
import com.mivira.framework.base.rx.RxBus;

import dagger.android.AndroidInjector;
import dagger.android.DispatchingAndroidInjector;
import dagger.android.DispatchingAndroidInjector_Factory;
import dagger.internal.DoubleCheck;
import dagger.internal.MapBuilder;
import dagger.internal.MapProviderFactory;
import dagger.internal.Preconditions;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.inject.Provider;

/**
 * Implements AppInjector, with create and injectApp as its only public entry points. Only Builder
 * can make an instance, because the constructor is private. Every nested builder and subcomponent
 * class is a non-static inner class, so each one reads this component's provider fields and
 * sceneModule at injection time rather than holding copies of them.
 */
public final class DaggerAppComponent implements AppInjector {
    /**
     * This field and the 23 below it, down to wallSwitchBuilderProvider, back the activity map.
     * Each holds an anonymous Provider set in initialize whose get returns a brand-new builder
     * object, so a seeded activity is never shared between two dispatches.
     */
    private Provider<MainActivitySubcomponent.Builder.Factory> mainActivityBuilderProvider;

    private Provider<HeadDeviceActivitySubcomponent.Builder.Factory> headDeviceBuilderProvider;

    private Provider<ChangeSceneIconActivityModule.Subcomponent.Builder> changeSceneIconBuilderProvider;

    private Provider<SceneSettingsActivitySubcomponent.Builder.Factory> sceneSettingsBuilderProvider;

    private Provider<SceneActionActivitySubcomponent.Builder.Factory> sceneActionBuilderProvider;

    private Provider<SelectChannelActionActivityModule.Subcomponent.Builder> selectChannelActionBuilderProvider;

    private Provider<NewSelectDeviceActivitySubcomponent.Builder.Factory> newSelectDeviceBuilderProvider;

    private Provider<SceneScheduleTimeActivitySubcomponent.Builder.Factory> sceneScheduleTimeBuilderProvider;

    private Provider<GiveNameActivitySubcomponent.Builder.Factory> giveNameBuilderProvider;

    private Provider<RuleDetailActivitySubcomponent.Builder.Factory> ruleDetailBuilderProvider;

    private Provider<ChangeNameActivityModule.Subcomponent.Builder> changeNameBuilderProvider;

    private Provider<ChangeSceneActivityModule.Subcomponent.Builder> changeSceneBuilderProvider;

    private Provider<ProtectorSettingActivitySubcomponent.Builder.Factory> protectorSettingBuilderProvider;

    private Provider<ProtectorActivitySubcomponent.Builder.Factory> protectorBuilderProvider;

    private Provider<OutdoorPlugActivitySubcomponent.Builder.Factory> outdoorPlugBuilderProvider;

    private Provider<WidgetConfigureActivityModule.Subcomponent.Builder> widgetConfigureBuilderProvider;

    private Provider<NewPowerConsumptionActivitySubcomponent.Builder.Factory> newPowerConsumptionBuilderProvider;

    private Provider<DeviceDetailActivityModule.Subcomponent.Builder> deviceDetailBuilderProvider;

    private Provider<AlmostDoneActivityModule.Subcomponent.Builder> almostDoneBuilderProvider;

    private Provider<ChangeLanguageActivityModule.Subcomponent.Builder> changeLanguageBuilderProvider;

    private Provider<NewScheduleTimeActivitySubcomponent.Builder.Factory> newScheduleTimeBuilderProvider;

    private Provider<AutoOffTimeActivityModule.Subcomponent.Builder> autoOffTimeBuilderProvider;

    private Provider<MSS510GangsActivityModule.Subcomponent.Builder> mss510GangsBuilderProvider;

    private Provider<WallSwitchActivityModule.Subcomponent.Builder> wallSwitchBuilderProvider;

    /**
     * Sole value of serviceInjectorMap. It follows the same pattern: each get returns a new
     * builder.
     */
    private Provider<BraneniaAppWidgetServiceSubcomponent.Builder.Factory> braneniaAppWidgetServiceBuilderProvider;

    /**
     * Scoped through DoubleCheck in initialize. Its single instance goes to every activity through
     * MBaseActivityInjector.injectHelper, but to none of the four fragments.
     */
    private Provider<S3UploadManager> s3UploadManagerProvider;

    /**
     * Scoped, so every screen and view model factory that takes a SceneRepository sees the same
     * object. Those consumers include many activities, DeviceFragment and seven view model
     * providers.
     */
    private Provider<SceneRepository> sceneRepositoryProvider;

    /**
     * Scoped through DoubleCheck. It is made by VersionCheckerFactory with no module argument, so
     * it does not depend on appModule.
     */
    private Provider<VersionChecker> versionCheckerProvider;

    /**
     * This and the next three fragment builder providers live on the root component. Only
     * MainActivitySubcomponentImpl.fragmentInjectorMap reads them, so fragments can be injected
     * only through the dispatcher handed to MainActivity.
     */
    private Provider<SceneFragmentSubcomponent.Builder.Factory> sceneFragmentBuilderProvider;

    private Provider<RuleFragmentSubcomponent.Builder.Factory> ruleFragmentBuilderProvider;

    private Provider<DeviceFragmentModule.Subcomponent.Builder> deviceFragmentBuilderProvider;

    private Provider<PersonFragmentSubcomponent.Builder.Factory> personFragmentBuilderProvider;

    /**
     * Scoped ImageLoader. Its only consumer in this class is the DeviceHeadAdapter built for
     * HeadDeviceActivity.
     */
    private Provider<ImageLoader> imageLoaderProvider;

    /**
     * Kept as a field, unlike appModule, because several inject methods call its provide methods
     * directly at injection time instead of going through a Provider.
     */
    private SceneModule sceneModule;

    /**
     * Scoped RxBus, made from appModule. RuleDetailActivity and the view model providers that take
     * an RxBus share this one instance.
     */
    private Provider<RxBus> rxBusProvider;

    /**
     * Scoped DeviceManager, made by DataManagerFactory from appModule. It is shared by the
     * Protector and WidgetConfigure screens and by seven view model providers.
     */
    private Provider<DeviceManager> deviceManagerProvider;

    /**
     * Not wrapped in DoubleCheck, so nothing in this class caches what it returns.
     * RuleDetailActivity bypasses it and calls the module method itself.
     */
    private Provider<Navigator> navigatorProvider;

    /**
     * The view model providers from here down to autoOffViewModelProvider are unscoped, and this
     * class never calls get on them. They are reachable only as values in
     * viewModelFactoryMapProvider.
     */
    private Provider<SceneSettingsViewModel> sceneSettingsViewModelProvider;

    /**
     * List produced through SceneModule. It is read only by the SceneActionViewModel provider.
     */
    private Provider<List<SceneAction>> sceneActionsProvider;

    private Provider<SceneActionViewModel> sceneActionViewModelProvider;

    private Provider<SceneViewModel> sceneViewModelProvider;

    /**
     * List produced through SceneModule. It is read only by the ChangeSceneIconViewModel provider.
     */
    private Provider<List<SceneIcon>> sceneIconsProvider;

    private Provider<ChangeSceneIconViewModel> changeSceneIconViewModelProvider;

    private Provider<SelectChannelActionViewModel> selectChannelActionViewModelProvider;

    private Provider<NewSelectDeviceViewModel> newSelectDeviceViewModelProvider;

    private Provider<SceneScheduleTimeViewModel> sceneScheduleTimeViewModelProvider;

    private Provider<RuleViewModel> ruleViewModelProvider;

    private Provider<ChangeSceneViewModel> changeSceneViewModelProvider;

    private Provider<ScheduleTimeViewModel> scheduleTimeViewModelProvider;

    private Provider<AutoOffViewModel> autoOffViewModelProvider;

    /**
     * Map from ViewModel class to that view model's provider, holding 14 entries. It is the only
     * input to ViewModelFactoryProvider.
     */
    private Provider<Map<Class<? extends ViewModel>, Provider<ViewModel>>> viewModelFactoryMapProvider;

    /**
     * Scoped, so every activity or fragment that receives a ViewModelFactory receives the same
     * instance, backed by one shared map.
     */
    private Provider<ViewModelFactory> viewModelFactoryProvider;

    /**
     * Scoped WidgetDataManager made from appModule. WidgetConfigureActivity is its only consumer
     * in this class.
     */
    private Provider<WidgetDataManager> widgetDataManagerProvider;

    /**
     * All wiring happens in initialize before the constructor returns. Every provider field is
     * therefore set before injectApp can build a dispatcher that reaches them.
     */
    private DaggerAppComponent(Builder builder) {
        initialize(builder);
    }

    /**
     * Builder exposes only build, so create always yields a component built on freshly made
     * AppModule and SceneModule instances.
     */
    public static AppInjector create() {
        return new Builder().build();
    }

    /**
     * Builds a new map on every call, keyed by Activity class. The 24 puts match the capacity hint
     * passed to newMapBuilder. The values are the builder providers themselves, so no builder
     * object exists until a dispatch asks for one.
     */
    private Map<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>> activityInjectorMap() {
        // The raw Provider casts let each provider of a specific builder type stand in for a
        // Provider of AndroidInjector.Factory. The compiler no longer checks that match, so a
        // value of the wrong type would only fail when dispatched.
        return MapBuilder.<Class<? extends Activity>, Provider<AndroidInjector.Factory<? extends Activity>>>newMapBuilder(24).put(MainActivity.class, (Provider) mainActivityBuilderProvider)
                      .put(HeadDeviceActivity.class, (Provider) headDeviceBuilderProvider).put(ChangeSceneIconActivity.class, (Provider) changeSceneIconBuilderProvider)
                      .put(SceneSettingsActivity.class, (Provider) sceneSettingsBuilderProvider).put(SceneActionActivity.class, (Provider) sceneActionBuilderProvider)
                      .put(SelectChannelActionActivity.class, (Provider) selectChannelActionBuilderProvider)
                      .put(NewSelectDeviceActivity.class, (Provider) newSelectDeviceBuilderProvider)
                      .put(SceneScheduleTimeActivity.class, (Provider) sceneScheduleTimeBuilderProvider)
                      .put(GiveNameActivity.class, (Provider) giveNameBuilderProvider).put(RuleDetailActivity.class, (Provider) ruleDetailBuilderProvider)
                      .put(ChangeNameActivity.class, (Provider) changeNameBuilderProvider).put(ChangeSceneActivity.class, (Provider) changeSceneBuilderProvider)
                      .put(ProtectorSettingActivity.class, (Provider) protectorSettingBuilderProvider)
                      .put(ProtectorActivity.class, (Provider) protectorBuilderProvider).put(OutdoorPlugActivity.class, (Provider) outdoorPlugBuilderProvider)
                      .put(WidgetConfigureActivity.class, (Provider) widgetConfigureBuilderProvider)
                      .put(NewPowerConsumptionActivity.class, (Provider) newPowerConsumptionBuilderProvider)
                      .put(DeviceDetailActivity.class, (Provider) deviceDetailBuilderProvider).put(AlmostDoneActivity.class, (Provider) almostDoneBuilderProvider)
                      .put(ChangeLanguageActivity.class, (Provider) changeLanguageBuilderProvider)
                      .put(NewScheduleTimeActivity.class, (Provider) newScheduleTimeBuilderProvider)
                      .put(AutoOffTimeActivity.class, (Provider) autoOffTimeBuilderProvider).put(MSS510GangsActivity.class, (Provider) mss510GangsBuilderProvider)
                      .put(WallSwitchActivity.class, (Provider) wallSwitchBuilderProvider).build();
    }

    /**
     * Wraps a freshly built map in a DispatchingAndroidInjector. The dispatcher looks up the
     * instance's runtime class, so an activity whose class is not a key gets no injector. That
     * includes a subclass of a listed activity.
     */
    private DispatchingAndroidInjector<Activity> activityInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(activityInjectorMap());
    }

    /**
     * Only BraneniaAppWidgetService is bound. Collections.singletonMap cannot take a second entry,
     * so a second service needs a different kind of map.
     */
    private Map<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>> serviceInjectorMap() {
        // Uses the same raw Provider cast as activityInjectorMap to fit the declared value type.
        return Collections.<Class<? extends Service>, Provider<AndroidInjector.Factory<? extends Service>>>singletonMap(BraneniaAppWidgetService.class, (Provider) braneniaAppWidgetServiceBuilderProvider);
    }

    /**
     * Same lookup rule as activityInjector. Injecting any service other than
     * BraneniaAppWidgetService through it fails.
     */
    private DispatchingAndroidInjector<Service> serviceInjector() {
        return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(serviceInjectorMap());
    }

    /**
     * Assigns every field exactly once, and the order matters. Calls such as
     * SceneSettingsViewModelFactory.create receive the current field values as arguments, so each
     * provider must be assigned before any line that passes it. A field still unassigned at that
     * point would be passed as null.
     */
    @SuppressWarnings("unchecked")
    private void initialize(final Builder builder) {
        // Each anonymous builder provider creates its builder lazily, inside get. The inner
        // classes therefore run only after this method has finished and can rely on fields
        // assigned further down.
        this.mainActivityBuilderProvider = new Provider<MainActivitySubcomponent.Builder.Factory>() {
            @Override
            public MainActivitySubcomponentBuilder get() {
                return new MainActivitySubcomponentBuilder();
            }
        };
        this.headDeviceBuilderProvider = new Provider<HeadDeviceActivitySubcomponent.Builder.Factory>() {
            @Override
            public HeadDeviceActivitySubcomponentBuilder get() {
                return new HeadDeviceActivitySubcomponentBuilder();
            }
        };
        this.changeSceneIconBuilderProvider = new Provider<ChangeSceneIconActivityModule.Subcomponent.Builder>() {
            @Override
            public ChangeSceneIconActivitySubcomponentBuilder get() {
                return new ChangeSceneIconActivitySubcomponentBuilder();
            }
        };
        this.sceneSettingsBuilderProvider = new Provider<SceneSettingsActivitySubcomponent.Builder.Factory>() {
            @Override
            public SceneSettingsActivitySubcomponentBuilder get() {
                return new SceneSettingsActivitySubcomponentBuilder();
            }
        };
        this.sceneActionBuilderProvider = new Provider<SceneActionActivitySubcomponent.Builder.Factory>() {
            @Override
            public SceneActionActivitySubcomponentBuilder get() {
                return new SceneActionActivitySubcomponentBuilder();
            }
        };
        this.selectChannelActionBuilderProvider = new Provider<SelectChannelActionActivityModule.Subcomponent.Builder>() {
            @Override
            public SelectChannelActionActivitySubcomponentBuilder get() {
                return new SelectChannelActionActivitySubcomponentBuilder();
            }
        };
        this.newSelectDeviceBuilderProvider = new Provider<NewSelectDeviceActivitySubcomponent.Builder.Factory>() {
            @Override
            public NewSelectDeviceActivitySubcomponentBuilder get() {
                return new NewSelectDeviceActivitySubcomponentBuilder();
            }
        };
        this.sceneScheduleTimeBuilderProvider = new Provider<SceneScheduleTimeActivitySubcomponent.Builder.Factory>() {
            @Override
            public SceneScheduleTimeActivitySubcomponentBuilder get() {
                return new SceneScheduleTimeActivitySubcomponentBuilder();
            }
        };
        this.giveNameBuilderProvider = new Provider<GiveNameActivitySubcomponent.Builder.Factory>() {
            @Override
            public GiveNameActivitySubcomponentBuilder get() {
                return new GiveNameActivitySubcomponentBuilder();
            }
        };
        this.ruleDetailBuilderProvider = new Provider<RuleDetailActivitySubcomponent.Builder.Factory>() {
            @Override
            public RuleDetailActivitySubcomponentBuilder get() {
                return new RuleDetailActivitySubcomponentBuilder();
            }
        };
        this.changeNameBuilderProvider = new Provider<ChangeNameActivityModule.Subcomponent.Builder>() {
            @Override
            public ChangeNameActivitySubcomponentBuilder get() {
                return new ChangeNameActivitySubcomponentBuilder();
            }
        };
        this.changeSceneBuilderProvider = new Provider<ChangeSceneActivityModule.Subcomponent.Builder>() {
            @Override
            public ChangeSceneActivitySubcomponentBuilder get() {
                return new ChangeSceneActivitySubcomponentBuilder();
            }
        };
        this.protectorSettingBuilderProvider = new Provider<ProtectorSettingActivitySubcomponent.Builder.Factory>() {
            @Override
            public ProtectorSettingActivitySubcomponentBuilder get() {
                return new ProtectorSettingActivitySubcomponentBuilder();
            }
        };
        this.protectorBuilderProvider = new Provider<ProtectorActivitySubcomponent.Builder.Factory>() {
            @Override
            public ProtectorActivitySubcomponentBuilder get() {
                return new ProtectorActivitySubcomponentBuilder();
            }
        };
        this.outdoorPlugBuilderProvider = new Provider<OutdoorPlugActivitySubcomponent.Builder.Factory>() {
            @Override
            public OutdoorPlugActivitySubcomponentBuilder get() {
                return new OutdoorPlugActivitySubcomponentBuilder();
            }
        };
        this.widgetConfigureBuilderProvider = new Provider<WidgetConfigureActivityModule.Subcomponent.Builder>() {
            @Override
            public WidgetConfigureActivitySubcomponentBuilder get() {
                return new WidgetConfigureActivitySubcomponentBuilder();
            }
        };
        this.newPowerConsumptionBuilderProvider = new Provider<NewPowerConsumptionActivitySubcomponent.Builder.Factory>() {
            @Override
            public NewPowerConsumptionActivitySubcomponentBuilder get() {
                return new NewPowerConsumptionActivitySubcomponentBuilder();
            }
        };
        this.deviceDetailBuilderProvider = new Provider<DeviceDetailActivityModule.Subcomponent.Builder>() {
            @Override
            public DeviceDetailActivitySubcomponentBuilder get() {
                return new DeviceDetailActivitySubcomponentBuilder();
            }
        };
        this.almostDoneBuilderProvider = new Provider<AlmostDoneActivityModule.Subcomponent.Builder>() {
            @Override
            public AlmostDoneActivitySubcomponentBuilder get() {
                return new AlmostDoneActivitySubcomponentBuilder();
            }
        };
        this.changeLanguageBuilderProvider = new Provider<ChangeLanguageActivityModule.Subcomponent.Builder>() {
            @Override
            public ChangeLanguageActivitySubcomponentBuilder get() {
                return new ChangeLanguageActivitySubcomponentBuilder();
            }
        };
        this.newScheduleTimeBuilderProvider = new Provider<NewScheduleTimeActivitySubcomponent.Builder.Factory>() {
            @Override
            public NewScheduleTimeActivitySubcomponentBuilder get() {
                return new NewScheduleTimeActivitySubcomponentBuilder();
            }
        };
        this.autoOffTimeBuilderProvider = new Provider<AutoOffTimeActivityModule.Subcomponent.Builder>() {
            @Override
            public AutoOffTimeActivitySubcomponentBuilder get() {
                return new AutoOffTimeActivitySubcomponentBuilder();
            }
        };
        this.mss510GangsBuilderProvider = new Provider<MSS510GangsActivityModule.Subcomponent.Builder>() {
            @Override
            public MSS510GangsActivitySubcomponentBuilder get() {
                return new MSS510GangsActivitySubcomponentBuilder();
            }
        };
        this.wallSwitchBuilderProvider = new Provider<WallSwitchActivityModule.Subcomponent.Builder>() {
            @Override
            public WallSwitchActivitySubcomponentBuilder get() {
                return new WallSwitchActivitySubcomponentBuilder();
            }
        };
        // Built the same way as the activity providers. It becomes the single entry of
        // serviceInjectorMap.
        this.braneniaAppWidgetServiceBuilderProvider =
            new Provider<BraneniaAppWidgetServiceSubcomponent.Builder.Factory>() {
                @Override
                public BraneniaAppWidgetServiceSubcomponentBuilder get() {
                    return new BraneniaAppWidgetServiceSubcomponentBuilder();
                }
            };
        // DoubleCheck.provider memoizes. The first get runs the UtilsManagerFactory provider
        // against appModule, and every later get, including one racing on another thread, returns
        // that same S3UploadManager.
        this.s3UploadManagerProvider =
            DoubleCheck.provider(UtilsManagerFactory.create(builder.appModule));
        // The scoped repository wrapper must exist before the view model providers below, which
        // receive sceneRepositoryProvider as an argument.
        this.sceneRepositoryProvider =
            DoubleCheck.provider(SceneRepositoryFactory.create(builder.appModule));
        // VersionCheckerFactory.create takes no module. DoubleCheck still limits it to one
        // VersionChecker per component.
        this.versionCheckerProvider =
            DoubleCheck.provider(VersionCheckerFactory.create());
        // The fragment builder providers are assigned here on the root component. They do not
        // depend on any field assigned later, so their position relative to the scoped fields is
        // free.
        this.sceneFragmentBuilderProvider = new Provider<SceneFragmentSubcomponent.Builder.Factory>() {
            @Override
            public SceneFragmentSubcomponentBuilder get() {
                return new SceneFragmentSubcomponentBuilder();
            }
        };
        this.ruleFragmentBuilderProvider = new Provider<RuleFragmentSubcomponent.Builder.Factory>() {
            @Override
            public RuleFragmentSubcomponentBuilder get() {
                return new RuleFragmentSubcomponentBuilder();
            }
        };
        this.deviceFragmentBuilderProvider = new Provider<DeviceFragmentModule.Subcomponent.Builder>() {
            @Override
            public DeviceFragmentSubcomponentBuilder get() {
                return new DeviceFragmentSubcomponentBuilder();
            }
        };
        this.personFragmentBuilderProvider = new Provider<PersonFragmentSubcomponent.Builder.Factory>() {
            @Override
            public PersonFragmentSubcomponentBuilder get() {
                return new PersonFragmentSubcomponentBuilder();
            }
        };
        // Scoped image loader from GlideConfigFactory. It is first read only when
        // HeadDeviceActivity is injected, by which time initialize has long finished.
        this.imageLoaderProvider =
            DoubleCheck.provider(GlideConfigFactory.create(builder.appModule));
        // Copied from the builder so that inject methods can still call module methods after
        // initialize returns. appModule is not kept because every use of it happens inside this
        // method.
        this.sceneModule = builder.sceneModule;
        // RxBus and DeviceManager must be assigned before the view model providers below, which
        // take these fields as arguments.
        this.rxBusProvider =
                DoubleCheck.provider(BaseManagerFactory.create(builder.appModule));
        this.deviceManagerProvider =
                DoubleCheck.provider(DataManagerFactory.create(builder.appModule));
        // Navigator provider built from sceneModule without DoubleCheck. It is passed to seven
        // view model providers: SceneSettings, Scene, ChangeSceneIcon, SelectChannelAction,
        // NewSelectDevice, SceneScheduleTime and Rule.
        this.navigatorProvider = NavigatorFactory.create(builder.sceneModule);
        // SceneSettingsViewModel takes four dependencies: three scoped ones plus the unscoped
        // navigator provider.
        this.sceneSettingsViewModelProvider =
                SceneSettingsViewModelFactory.create(sceneRepositoryProvider, rxBusProvider, deviceManagerProvider, navigatorProvider);
        // Assigned before sceneActionViewModelProvider because that provider receives this list
        // provider as its first argument.
        this.sceneActionsProvider =
                SceneActionsFactory.create(builder.sceneModule);
        this.sceneActionViewModelProvider =
                SceneActionViewModelFactory.create(sceneActionsProvider, deviceManagerProvider, sceneRepositoryProvider);
        this.sceneViewModelProvider =
                SceneViewModelFactory.create(sceneRepositoryProvider, deviceManagerProvider, navigatorProvider);
        // Assigned before changeSceneIconViewModelProvider because that provider receives this
        // list provider as its second argument.
        this.sceneIconsProvider =
                SceneIconsFactory.create(builder.sceneModule);
        this.changeSceneIconViewModelProvider =
                ChangeSceneIconViewModelFactory.create(rxBusProvider, sceneIconsProvider, navigatorProvider);
        this.selectChannelActionViewModelProvider =
                SelectChannelActionViewModelFactory.create(navigatorProvider, sceneRepositoryProvider, rxBusProvider);
        this.newSelectDeviceViewModelProvider =
                NewSelectDeviceViewModel_Factory.create(navigatorProvider, sceneRepositoryProvider, deviceManagerProvider);
        this.sceneScheduleTimeViewModelProvider =
                SceneScheduleTimeViewModel_Factory.create(navigatorProvider, deviceManagerProvider, sceneRepositoryProvider);
        this.ruleViewModelProvider =
                RuleViewModelFactory.create(navigatorProvider, deviceManagerProvider, sceneRepositoryProvider);
        // The ChangeScene, ScheduleTime and AutoOff view models each take a single scoped
        // dependency.
        this.changeSceneViewModelProvider =
                ChangeSceneViewModel_Factory.create(sceneRepositoryProvider);
        this.scheduleTimeViewModelProvider =
                ScheduleTimeViewModel_Factory.create(deviceManagerProvider);
        this.autoOffViewModelProvider =
                AutoOffViewModel_Factory.create(deviceManagerProvider);
        // builder(14) sizes the map for the 14 puts below. NewPowerConsumption, Gang and
        // WallSwitch use providers created inline with no arguments and have no field of their
        // own. The other eleven reuse the fields assigned above.
        this.viewModelFactoryMapProvider =
                MapProviderFactory.<Class<? extends ViewModel>, ViewModel>builder(14)
                        .put(SceneSettingsViewModel.class, (Provider) sceneSettingsViewModelProvider)
                        .put(SceneActionViewModel.class, (Provider) sceneActionViewModelProvider)
                        .put(SceneViewModel.class, (Provider) sceneViewModelProvider)
                        .put(ChangeSceneIconViewModel.class, (Provider) changeSceneIconViewModelProvider)
                        .put(SelectChannelActionViewModel.class, (Provider) selectChannelActionViewModelProvider)
                        .put(NewSelectDeviceViewModel.class, (Provider) newSelectDeviceViewModelProvider)
                        .put(SceneScheduleTimeViewModel.class, (Provider) sceneScheduleTimeViewModelProvider)
                        .put(RuleViewModel.class, (Provider) ruleViewModelProvider)
                        .put(ChangeSceneViewModel.class, (Provider) changeSceneViewModelProvider)
                        .put(NewPowerConsumptionViewModel.class, (Provider) NewPowerConsumptionViewModel_Factory.create())
                        .put(ScheduleTimeViewModel.class, (Provider) scheduleTimeViewModelProvider)
                        .put(AutoOffViewModel.class, (Provider) autoOffViewModelProvider)
                        .put(GangViewModel.class, (Provider) GangViewModelFactory.create())
                        .put(WallSwitchViewModel.class, (Provider) WallSwitchViewModel_Factory.create())
                        .build();
        // ViewModelFactoryProvider receives the map provider, and DoubleCheck keeps one
        // ViewModelFactory. This line must follow the map assignment because the map field is
        // passed by value.
        this.viewModelFactoryProvider =
                DoubleCheck.provider(ViewModelFactoryProvider.create(viewModelFactoryMapProvider));
        // Scoped WidgetDataManager, assigned last because nothing else in initialize takes it.
        this.widgetDataManagerProvider =
                DoubleCheck.provider(WidgetDataManagerFactory.create(builder.appModule));
    }

    /**
     * Entry point for App. It delegates to injectApp2 and returns the same App object it was
     * given.
     */
    @Override
    public App injectApp(App app) {
        return injectApp2(app);
    }

    /**
     * Builds two new dispatchers on each call and stores them on the App through
     * AppInjectorSetter. No state is kept on this component.
     */
    private App injectApp2(App app) {
        // Gets a fresh dispatcher over a fresh 24-entry map. Calling injectApp again builds new,
        // equivalent dispatchers.
        AppInjectorSetter.setActivityInjector(app, activityInjector());
        // The service dispatcher holds one entry, so only BraneniaAppWidgetService can be
        // dispatched through it.
        AppInjectorSetter.setServiceInjector(app, serviceInjector());
        return app;
    }

    /**
     * Collects the two modules. build substitutes a default for any module still null and then
     * constructs the component, which copies what it needs from these fields.
     */
    public static final class Builder {
        /**
         * Read only during initialize, by the factories behind the scoped providers.
         */
        private AppModule appModule;

        /**
         * Read during initialize and also stored by the component for direct provide calls at
         * injection time.
         */
        private SceneModule sceneModule;

        private Builder() {
        }

        /**
         * create makes a new Builder each time, so each component gets its own modules and,
         * through its own DoubleCheck wrappers, its own scoped instances.
         */
        public AppInjector build() {
            if (appModule == null) {
                this.appModule = new AppModule();
            }
            if (sceneModule == null) {
                this.sceneModule = new SceneModule();
            }
            // Passes itself so that initialize can read both modules.
            return new DaggerAppComponent(this);
        }
    }

    /**
     * Per-dispatch builder for ChangeNameActivity, and seedInstance must run before build. The
     * built impl ignores this builder, so the stored activity serves only as the set-or-not check
     * in build.
     */
    private final class ChangeNameActivitySubcomponentBuilder extends ChangeNameActivityModule.Subcomponent.Builder {
        private ChangeNameActivity activity;

        @Override
        public void seedInstance(ChangeNameActivity activity) {
            // Preconditions.checkNotNull throws NullPointerException on null, so a null activity
            // fails here rather than at build.
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public ChangeNameActivityModule.Subcomponent build() {
            // Reached when build runs without a prior seedInstance. The message carries the
            // activity's canonical class name.
            if (activity == null) {
                throw new IllegalStateException(ChangeNameActivity.class.getCanonicalName() + " must be set");
            }
            return new ChangeNameActivitySubcomponentImpl(this);
        }
    }

    /**
     * Holds no state: the constructor drops the builder, and inject works on whatever instance is
     * passed to it.
     */
    private final class ChangeNameActivitySubcomponentImpl implements ChangeNameActivityModule.Subcomponent {
        private ChangeNameActivitySubcomponentImpl(ChangeNameActivitySubcomponentBuilder builder) {
        }

        /**
         * The dispatcher calls this after build. It delegates to the private method, whose
         * returned instance is dropped here.
         */
        @Override
        public void inject(ChangeNameActivity activity) {
            injectChangeNameActivity(activity);
        }

        /**
         * Sets the S3UploadManager helper first, then the scoped SceneRepository through
         * ChangeNameActivityInjector. Both are component-wide instances.
         */
        private ChangeNameActivity injectChangeNameActivity(ChangeNameActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            ChangeNameActivityInjector.injectRepository(instance, sceneRepositoryProvider.get());
            return instance;
        }
    }

    /**
     * Follows the same seed-then-build contract as the other activity builders. build throws
     * IllegalStateException if ChangeSceneActivity was never seeded.
     */
    private final class ChangeSceneActivitySubcomponentBuilder extends ChangeSceneActivityModule.Subcomponent.Builder {
        private ChangeSceneActivity activity;

        @Override
        public void seedInstance(ChangeSceneActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public ChangeSceneActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(ChangeSceneActivity.class.getCanonicalName() + " must be set");
            }
            return new ChangeSceneActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless impl. Each inject reads the outer component's providers and sceneModule at the
     * time it runs.
     */
    private final class ChangeSceneActivitySubcomponentImpl implements ChangeSceneActivityModule.Subcomponent {
        private ChangeSceneActivitySubcomponentImpl(ChangeSceneActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(ChangeSceneActivity activity) {
            injectChangeSceneActivity(activity);
        }

        /**
         * Order of injection: base helper, then the adapter made through sceneModule, then the
         * shared ViewModelFactory.
         */
        private ChangeSceneActivity injectChangeSceneActivity(ChangeSceneActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            // The adapter is made by calling the module method on sceneModule at each injection.
            // A null from the module throws NullPointerException with the given message.
            ChangeSceneActivityInjector.injectSceneAdapter(instance,
                    Preconditions.checkNotNull(SceneHeadAdapterFactory.proxyProvideSceneAdapter(sceneModule),
                    "Cannot return null from a non-@Nullable @Provides method"));
            // This is the one scoped ViewModelFactory, the same object every other
            // factory-injected screen receives.
            ChangeSceneActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * The builder type extends ProtectorSettingActivitySubcomponent.Builder.Factory, and build
     * returns the impl typed as ProtectorSettingActivitySubcomponent.Builder. The returned object
     * is the one whose inject fills the activity.
     */
    private final class ProtectorSettingActivitySubcomponentBuilder extends ProtectorSettingActivitySubcomponent.Builder.Factory {
        private ProtectorSettingActivity activity;

        @Override
        public void seedInstance(ProtectorSettingActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public ProtectorSettingActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(ProtectorSettingActivity.class.getCanonicalName() + " must be set");
            }
            return new ProtectorSettingActivitySubcomponentImpl(this);
        }
    }

    /**
     * Injector for ProtectorSettingActivity. It implements the Builder interface named in its
     * declaration and carries only inject.
     */
    private final class ProtectorSettingActivitySubcomponentImpl implements ProtectorSettingActivitySubcomponent.Builder {
        private ProtectorSettingActivitySubcomponentImpl(ProtectorSettingActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(ProtectorSettingActivity activity) {
            injectProtectorSettingActivity(activity);
        }

        /**
         * Gets the helper and the scoped SceneRepository. Unlike ProtectorActivity, it receives no
         * DeviceManager.
         */
        private ProtectorSettingActivity injectProtectorSettingActivity(ProtectorSettingActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            ProtectorSettingActivityFieldInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
            return instance;
        }
    }

    /**
     * A null activity is rejected at seedInstance with NullPointerException. An activity never
     * seeded is rejected at build with IllegalStateException.
     */
    private final class ProtectorActivitySubcomponentBuilder extends ProtectorActivitySubcomponent.Builder.Factory {
        private ProtectorActivity activity;

        @Override
        public void seedInstance(ProtectorActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public ProtectorActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(ProtectorActivity.class.getCanonicalName() + " must be set");
            }
            return new ProtectorActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for ProtectorActivity. Its constructor keeps nothing from the builder.
     */
    private final class ProtectorActivitySubcomponentImpl implements ProtectorActivitySubcomponent.Builder {
        private ProtectorActivitySubcomponentImpl(ProtectorActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(ProtectorActivity activity) {
            injectProtectorActivity(activity);
        }

        /**
         * Receives both the scoped DeviceManager, through injectDeviceApi, and the scoped
         * SceneRepository, after the base helper.
         */
        private ProtectorActivity injectProtectorActivity(ProtectorActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            ProtectorActivityFieldInjector.injectDeviceApi(instance, deviceManagerProvider.get());
            ProtectorActivityFieldInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for OutdoorPlugActivity, with the same null and unseeded checks as the
     * other builders.
     */
    private final class OutdoorPlugActivitySubcomponentBuilder extends OutdoorPlugActivitySubcomponent.Builder.Factory {
        private OutdoorPlugActivity activity;

        @Override
        public void seedInstance(OutdoorPlugActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public OutdoorPlugActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(OutdoorPlugActivity.class.getCanonicalName() + " must be set");
            }
            return new OutdoorPlugActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for OutdoorPlugActivity.
     */
    private final class OutdoorPlugActivitySubcomponentImpl implements OutdoorPlugActivitySubcomponent.Builder {
        private OutdoorPlugActivitySubcomponentImpl(OutdoorPlugActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(OutdoorPlugActivity activity) {
            injectOutdoorPlugActivity(activity);
        }

        /**
         * Only the helper and the scoped SceneRepository are set.
         */
        private OutdoorPlugActivity injectOutdoorPlugActivity(OutdoorPlugActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            OutdoorPlugActivityFieldInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for WidgetConfigureActivity. Each dispatch gets a new one from
     * widgetConfigureBuilderProvider.
     */
    private final class WidgetConfigureActivitySubcomponentBuilder extends WidgetConfigureActivityModule.Subcomponent.Builder {
        private WidgetConfigureActivity activity;

        @Override
        public void seedInstance(WidgetConfigureActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public WidgetConfigureActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(WidgetConfigureActivity.class.getCanonicalName() + " must be set");
            }
            return new WidgetConfigureActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for WidgetConfigureActivity.
     */
    private final class WidgetConfigureActivitySubcomponentImpl implements WidgetConfigureActivityModule.Subcomponent {
        private WidgetConfigureActivitySubcomponentImpl(WidgetConfigureActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(WidgetConfigureActivity activity) {
            injectWidgetConfigureActivity(activity);
        }

        /**
         * Three component-wide singletons go in after the helper: DeviceManager, SceneRepository
         * and WidgetDataManager. It is the only screen here that receives WidgetDataManager.
         */
        private WidgetConfigureActivity injectWidgetConfigureActivity(WidgetConfigureActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            WidgetConfigureActivityMembersInjector.injectDeviceRepository(instance, deviceManagerProvider.get());
            WidgetConfigureActivityMembersInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
            WidgetConfigureActivityMembersInjector.injectWidgetDataManager(instance, widgetDataManagerProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for NewPowerConsumptionActivity, following the same seed-then-build
     * contract.
     */
    private final class NewPowerConsumptionActivitySubcomponentBuilder extends NewPowerConsumptionActivitySubcomponent.Builder.Factory {
        private NewPowerConsumptionActivity activity;

        @Override
        public void seedInstance(NewPowerConsumptionActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public NewPowerConsumptionActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(NewPowerConsumptionActivity.class.getCanonicalName() + " must be set");
            }
            return new NewPowerConsumptionActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for NewPowerConsumptionActivity.
     */
    private final class NewPowerConsumptionActivitySubcomponentImpl implements NewPowerConsumptionActivitySubcomponent.Builder {
        private NewPowerConsumptionActivitySubcomponentImpl(NewPowerConsumptionActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(NewPowerConsumptionActivity activity) {
            injectNewPowerConsumptionActivity(activity);
        }

        /**
         * The ViewModelFactory is set through ViewModelFactoryInjector.
         * NewPowerConsumptionViewModel's map entry was created with no dependencies.
         */
        private NewPowerConsumptionActivity injectNewPowerConsumptionActivity(NewPowerConsumptionActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            ViewModelFactoryInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for DeviceDetailActivity.
     */
    private final class DeviceDetailActivitySubcomponentBuilder extends DeviceDetailActivityModule.Subcomponent.Builder {
        private DeviceDetailActivity activity;

        @Override
        public void seedInstance(DeviceDetailActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public DeviceDetailActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(DeviceDetailActivity.class.getCanonicalName() + " must be set");
            }
            return new DeviceDetailActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for DeviceDetailActivity.
     */
    private final class DeviceDetailActivitySubcomponentImpl implements DeviceDetailActivityModule.Subcomponent {
        private DeviceDetailActivitySubcomponentImpl(DeviceDetailActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(DeviceDetailActivity activity) {
            injectDeviceDetailActivity(activity);
        }

        /**
         * Receives only the base helper; this component sets no other field on
         * DeviceDetailActivity.
         */
        private DeviceDetailActivity injectDeviceDetailActivity(DeviceDetailActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for AlmostDoneActivity.
     */
    private final class AlmostDoneActivitySubcomponentBuilder extends AlmostDoneActivityModule.Subcomponent.Builder {
        private AlmostDoneActivity activity;

        @Override
        public void seedInstance(AlmostDoneActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public AlmostDoneActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(AlmostDoneActivity.class.getCanonicalName() + " must be set");
            }
            return new AlmostDoneActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for AlmostDoneActivity.
     */
    private final class AlmostDoneActivitySubcomponentImpl implements AlmostDoneActivityModule.Subcomponent {
        private AlmostDoneActivitySubcomponentImpl(AlmostDoneActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(AlmostDoneActivity activity) {
            injectAlmostDoneActivity(activity);
        }

        /**
         * As with DeviceDetailActivity, only the S3UploadManager helper is set.
         */
        private AlmostDoneActivity injectAlmostDoneActivity(AlmostDoneActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for WallSwitchActivity.
     */
    private final class WallSwitchActivitySubcomponentBuilder extends WallSwitchActivityModule.Subcomponent.Builder {
        private WallSwitchActivity activity;

        @Override
        public void seedInstance(WallSwitchActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public WallSwitchActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(WallSwitchActivity.class.getCanonicalName() + " must be set");
            }
            return new WallSwitchActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for WallSwitchActivity.
     */
    private final class WallSwitchActivitySubcomponentImpl implements WallSwitchActivityModule.Subcomponent {
        private WallSwitchActivitySubcomponentImpl(WallSwitchActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(WallSwitchActivity activity) {
            injectWallSwitchActivity(activity);
        }

        /**
         * Sets the repository plus the ViewModelFactory. WallSwitchViewModel's map entry was
         * created with no arguments.
         */
        private WallSwitchActivity injectWallSwitchActivity(WallSwitchActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            WallSwitchActivityMembersInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
            WallSwitchActivityMembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for MSS510GangsActivity.
     */
    private final class MSS510GangsActivitySubcomponentBuilder extends MSS510GangsActivityModule.Subcomponent.Builder {
        private MSS510GangsActivity activity;

        @Override
        public void seedInstance(MSS510GangsActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public MSS510GangsActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(MSS510GangsActivity.class.getCanonicalName() + " must be set");
            }
            return new MSS510GangsActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for MSS510GangsActivity.
     */
    private final class MSS510GangsActivitySubcomponentImpl implements MSS510GangsActivityModule.Subcomponent {
        private MSS510GangsActivitySubcomponentImpl(MSS510GangsActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(MSS510GangsActivity activity) {
            injectMSS510GangsActivity(activity);
        }

        /**
         * The ViewModelFactory is the only field set beyond the helper.
         */
        private MSS510GangsActivity injectMSS510GangsActivity(MSS510GangsActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            MSS510GangsActivityMembersInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for AutoOffTimeActivity.
     */
    private final class AutoOffTimeActivitySubcomponentBuilder extends AutoOffTimeActivityModule.Subcomponent.Builder {
        private AutoOffTimeActivity activity;

        @Override
        public void seedInstance(AutoOffTimeActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public AutoOffTimeActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(AutoOffTimeActivity.class.getCanonicalName() + " must be set");
            }
            return new AutoOffTimeActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for AutoOffTimeActivity.
     */
    private final class AutoOffTimeActivitySubcomponentImpl implements AutoOffTimeActivityModule.Subcomponent {
        private AutoOffTimeActivitySubcomponentImpl(AutoOffTimeActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(AutoOffTimeActivity activity) {
            injectAutoOffTimeActivity(activity);
        }

        /**
         * The factory goes in through AutoOffTimeInjector.injectFactory. AutoOffViewModel's map
         * entry depends only on DeviceManager.
         */
        private AutoOffTimeActivity injectAutoOffTimeActivity(AutoOffTimeActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            AutoOffTimeInjector.injectFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for ChangeLanguageActivity.
     */
    private final class ChangeLanguageActivitySubcomponentBuilder extends ChangeLanguageActivityModule.Subcomponent.Builder {
        private ChangeLanguageActivity activity;

        @Override
        public void seedInstance(ChangeLanguageActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public ChangeLanguageActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(ChangeLanguageActivity.class.getCanonicalName() + " must be set");
            }
            return new ChangeLanguageActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for ChangeLanguageActivity.
     */
    private final class ChangeLanguageActivitySubcomponentImpl implements ChangeLanguageActivityModule.Subcomponent {
        private ChangeLanguageActivitySubcomponentImpl(ChangeLanguageActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(ChangeLanguageActivity activity) {
            injectChangeLanguageActivity(activity);
        }

        /**
         * The value passed to injectVersionChecker is the scoped VersionChecker, the same instance
         * MainActivity and PersonFragment get.
         */
        private ChangeLanguageActivity injectChangeLanguageActivity(ChangeLanguageActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            ChangeLanguageActivityInjector.injectVersionChecker(instance, versionCheckerProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for NewScheduleTimeActivity.
     */
    private final class NewScheduleTimeActivitySubcomponentBuilder extends NewScheduleTimeActivitySubcomponent.Builder.Factory {
        private NewScheduleTimeActivity activity;

        @Override
        public void seedInstance(NewScheduleTimeActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public NewScheduleTimeActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(NewScheduleTimeActivity.class.getCanonicalName() + " must be set");
            }
            return new NewScheduleTimeActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for NewScheduleTimeActivity.
     */
    private final class NewScheduleTimeActivitySubcomponentImpl implements NewScheduleTimeActivitySubcomponent.Builder {
        private NewScheduleTimeActivitySubcomponentImpl(NewScheduleTimeActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(NewScheduleTimeActivity activity) {
            injectNewScheduleTimeActivity(activity);
        }

        /**
         * Gets the shared ViewModelFactory through NewScheduleTimeInjector, after the helper.
         */
        private NewScheduleTimeActivity injectNewScheduleTimeActivity(NewScheduleTimeActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            NewScheduleTimeInjector.injectFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for ChangeSceneIconActivity.
     */
    private final class ChangeSceneIconActivitySubcomponentBuilder extends ChangeSceneIconActivityModule.Subcomponent.Builder {
        private ChangeSceneIconActivity activity;

        @Override
        public void seedInstance(ChangeSceneIconActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public ChangeSceneIconActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(ChangeSceneIconActivity.class.getCanonicalName() + " must be set");
            }
            return new ChangeSceneIconActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for ChangeSceneIconActivity.
     */
    private final class ChangeSceneIconActivitySubcomponentImpl implements ChangeSceneIconActivityModule.Subcomponent {
        private ChangeSceneIconActivitySubcomponentImpl(ChangeSceneIconActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(ChangeSceneIconActivity activity) {
            injectChangeSceneIconActivity(activity);
        }

        /**
         * Order of injection: helper, adapter from sceneModule, then ViewModelFactory, the same
         * order as ChangeSceneActivity.
         */
        private ChangeSceneIconActivity injectChangeSceneIconActivity(ChangeSceneIconActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            // The adapter comes from a direct module call on sceneModule, so each injection gets
            // whatever the module returns then. A null return throws NullPointerException.
            ChangeSceneIconActivityInjector.injectAdapter(instance,
                    Preconditions.checkNotNull(SceneIconAdapterFactory.proxyProvideSceneIconAdapter(sceneModule),
                    "Cannot return null from a non-@Nullable @Provides method"));
            // ChangeSceneIconViewModel's map entry uses the scoped RxBus, the icon list and the
            // navigator provider.
            ChangeSceneIconActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for HeadDeviceActivity.
     */
    private final class HeadDeviceActivitySubcomponentBuilder extends HeadDeviceActivitySubcomponent.Builder.Factory {
        private HeadDeviceActivity activity;

        @Override
        public void seedInstance(HeadDeviceActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public HeadDeviceActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(HeadDeviceActivity.class.getCanonicalName() + " must be set");
            }
            return new HeadDeviceActivitySubcomponentImpl(this);
        }
    }

    /**
     * Unlike the other impls, this one builds a nested object, a DeviceHeadAdapter, during
     * injection.
     */
    private final class HeadDeviceActivitySubcomponentImpl implements HeadDeviceActivitySubcomponent.Builder {
        private HeadDeviceActivitySubcomponentImpl(HeadDeviceActivitySubcomponentBuilder builder) {
        }

        /**
         * Creates an adapter with DeviceHeadAdapterFactory.newDeviceHeadAdapter and fills in its
         * ImageLoader before returning it.
         */
        private DeviceHeadAdapter getDeviceHeadAdapter() {
            return injectDeviceHeadAdapter(DeviceHeadAdapterFactory.newDeviceHeadAdapter());
        }

        @Override
        public void inject(HeadDeviceActivity activity) {
            injectHeadDeviceActivity(activity);
        }

        /**
         * Sets the scoped ImageLoader, so every DeviceHeadAdapter built here shares one loader
         * even though each adapter is new.
         */
        private DeviceHeadAdapter injectDeviceHeadAdapter(DeviceHeadAdapter adapter) {
            DeviceHeadAdapterMembersInjector.injectImageLoader(adapter, imageLoaderProvider.get());
            return adapter;
        }

        /**
         * The adapter handed to injectAdapter is built fresh by getDeviceHeadAdapter on each injection.
         */
        private HeadDeviceActivity injectHeadDeviceActivity(HeadDeviceActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            HeadDeviceFieldSetter.injectAdapter(instance, getDeviceHeadAdapter());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for MainActivity.
     */
    private final class MainActivitySubcomponentBuilder extends MainActivitySubcomponent.Builder.Factory {
        private MainActivity activity;

        @Override
        public void seedInstance(MainActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public MainActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(MainActivity.class.getCanonicalName() + " must be set");
            }
            return new MainActivitySubcomponentImpl(this);
        }
    }

    /**
     * Besides filling MainActivity, this impl creates the dispatcher through which the four
     * fragment subcomponents are reached.
     */
    private final class MainActivitySubcomponentImpl implements MainActivitySubcomponent.Builder {
        private MainActivitySubcomponentImpl(MainActivitySubcomponentBuilder builder) {
        }

        /**
         * Holds four entries, matching the capacity of 4. The keys are support-library Fragment
         * classes, so a platform android.app.Fragment cannot be dispatched through it.
         */
        private Map<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>> fragmentInjectorMap() {
            return MapBuilder.<Class<? extends Fragment>, Provider<AndroidInjector.Factory<? extends Fragment>>>newMapBuilder(4).put(SceneFragment.class, (Provider) sceneFragmentBuilderProvider).put(RuleFragment.class, (Provider) ruleFragmentBuilderProvider).put(
                    DeviceFragment.class, (Provider) deviceFragmentBuilderProvider).put(PersonFragment.class, (Provider) personFragmentBuilderProvider).build();
        }

        /**
         * Each call builds a new map and dispatcher. SceneFragment, RuleFragment, DeviceFragment
         * and PersonFragment are matched by runtime class.
         */
        private DispatchingAndroidInjector<Fragment> fragmentInjector() {
            return DispatchingAndroidInjector_Factory.newDispatchingAndroidInjector(fragmentInjectorMap());
        }

        @Override
        public void inject(MainActivity activity) {
            injectMainActivity(activity);
        }

        /**
         * Sets the scoped repository and version checker, then a fragment dispatcher made for this
         * injection. Two MainActivity instances get separate dispatchers over the same builder
         * providers.
         */
        private MainActivity injectMainActivity(MainActivity mainActivity) {
            MBaseActivityInjector.injectHelper(mainActivity, s3UploadManagerProvider.get());
            MainActivityInjector.setSceneRepository(mainActivity, sceneRepositoryProvider.get());
            MainActivityInjector.setVersionChecker(mainActivity, versionCheckerProvider.get());
            MainActivityInjector.setFragmentInjector(mainActivity, fragmentInjector());
            return mainActivity;
        }
    }

    /**
     * Per-dispatch builder for RuleDetailActivity.
     */
    private final class RuleDetailActivitySubcomponentBuilder extends RuleDetailActivitySubcomponent.Builder.Factory {
        private RuleDetailActivity activity;

        @Override
        public void seedInstance(RuleDetailActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public RuleDetailActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(RuleDetailActivity.class.getCanonicalName() + " must be set");
            }
            return new RuleDetailActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for RuleDetailActivity.
     */
    private final class RuleDetailActivitySubcomponentImpl implements RuleDetailActivitySubcomponent.Builder {
        private RuleDetailActivitySubcomponentImpl(RuleDetailActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(RuleDetailActivity activity) {
            injectRuleDetailActivity(activity);
        }

        /**
         * Sets four fields: helper, scoped repository, a navigator taken straight from the module,
         * and the scoped RxBus.
         */
        private RuleDetailActivity injectRuleDetailActivity(RuleDetailActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            RuleDetailActivityInjector.injectRepository(instance, sceneRepositoryProvider.get());
            // Calls the module method directly instead of using navigatorProvider, so the
            // navigator comes from sceneModule at each injection. A null return throws
            // NullPointerException.
            RuleDetailActivityInjector.injectNavigator(instance,
                    Preconditions.checkNotNull(NavigatorFactory.proxyProvideNavigator(sceneModule),
                    "Cannot return null from a non-@Nullable @Provides method"));
            RuleDetailActivityInjector.injectRxBus(instance, rxBusProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for GiveNameActivity.
     */
    private final class GiveNameActivitySubcomponentBuilder extends GiveNameActivitySubcomponent.Builder.Factory {
        private GiveNameActivity activity;

        @Override
        public void seedInstance(GiveNameActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public GiveNameActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(GiveNameActivity.class.getCanonicalName() + " must be set");
            }
            return new GiveNameActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for GiveNameActivity.
     */
    private final class GiveNameActivitySubcomponentImpl implements GiveNameActivitySubcomponent.Builder {
        private GiveNameActivitySubcomponentImpl(GiveNameActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(GiveNameActivity activity) {
            injectGiveNameActivity(activity);
        }

        /**
         * Sets the helper and the scoped SceneRepository through GiveNameInjector.
         */
        private GiveNameActivity injectGiveNameActivity(GiveNameActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            GiveNameInjector.injectRepository(instance, sceneRepositoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for SceneScheduleTimeActivity.
     */
    private final class SceneScheduleTimeActivitySubcomponentBuilder extends SceneScheduleTimeActivitySubcomponent.Builder.Factory {
        private SceneScheduleTimeActivity activity;

        @Override
        public void seedInstance(SceneScheduleTimeActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public SceneScheduleTimeActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(SceneScheduleTimeActivity.class.getCanonicalName() + " must be set");
            }
            return new SceneScheduleTimeActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for SceneScheduleTimeActivity.
     */
    private final class SceneScheduleTimeActivitySubcomponentImpl implements SceneScheduleTimeActivitySubcomponent.Builder {
        private SceneScheduleTimeActivitySubcomponentImpl(SceneScheduleTimeActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(SceneScheduleTimeActivity activity) {
            injectSceneScheduleTimeActivity(activity);
        }

        /**
         * Only the factory is set beyond the helper. SceneScheduleTimeViewModel's map entry takes
         * the navigator, DeviceManager and SceneRepository.
         */
        private SceneScheduleTimeActivity injectSceneScheduleTimeActivity(SceneScheduleTimeActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            SceneScheduleTimeInjector.injectFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for NewSelectDeviceActivity.
     */
    private final class NewSelectDeviceActivitySubcomponentBuilder extends NewSelectDeviceActivitySubcomponent.Builder.Factory {
        private NewSelectDeviceActivity activity;

        @Override
        public void seedInstance(NewSelectDeviceActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public NewSelectDeviceActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(NewSelectDeviceActivity.class.getCanonicalName() + " must be set");
            }
            return new NewSelectDeviceActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for NewSelectDeviceActivity.
     */
    private final class NewSelectDeviceActivitySubcomponentImpl implements NewSelectDeviceActivitySubcomponent.Builder {
        private NewSelectDeviceActivitySubcomponentImpl(NewSelectDeviceActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(NewSelectDeviceActivity activity) {
            injectNewSelectDeviceActivity(activity);
        }

        /**
         * Only the factory is set beyond the helper. NewSelectDeviceViewModel's map entry takes
         * the navigator, SceneRepository and DeviceManager.
         */
        private NewSelectDeviceActivity injectNewSelectDeviceActivity(NewSelectDeviceActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            NewSelectDeviceInjector.injectFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for SelectChannelActionActivity.
     */
    private final class SelectChannelActionActivitySubcomponentBuilder extends SelectChannelActionActivityModule.Subcomponent.Builder {
        private SelectChannelActionActivity activity;

        @Override
        public void seedInstance(SelectChannelActionActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public SelectChannelActionActivityModule.Subcomponent build() {
            if (activity == null) {
                throw new IllegalStateException(SelectChannelActionActivity.class.getCanonicalName() + " must be set");
            }
            return new SelectChannelActionActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for SelectChannelActionActivity.
     */
    private final class SelectChannelActionActivitySubcomponentImpl implements SelectChannelActionActivityModule.Subcomponent {
        private SelectChannelActionActivitySubcomponentImpl(SelectChannelActionActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(SelectChannelActionActivity activity) {
            injectSelectChannelActionActivity(activity);
        }

        /**
         * Sets the factory first and then the adapter. The adapter comes from a direct call on
         * sceneModule at each injection, and a null return throws NullPointerException.
         */
        private SelectChannelActionActivity injectSelectChannelActionActivity(SelectChannelActionActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            SelectChannelActionActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            SelectChannelActionActivityInjector.injectAdapter(instance,
                    Preconditions.checkNotNull(SceneChannelAdapterFactory.proxyProvideSceneChannelAdapter(sceneModule),
                    "Cannot return null from a non-@Nullable @Provides method"));
            return instance;
        }
    }

    /**
     * Per-dispatch builder for SceneActionActivity.
     */
    private final class SceneActionActivitySubcomponentBuilder extends SceneActionActivitySubcomponent.Builder.Factory {
        private SceneActionActivity activity;

        @Override
        public void seedInstance(SceneActionActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public SceneActionActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(SceneActionActivity.class.getCanonicalName() + " must be set");
            }
            return new SceneActionActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for SceneActionActivity.
     */
    private final class SceneActionActivitySubcomponentImpl implements SceneActionActivitySubcomponent.Builder {
        private SceneActionActivitySubcomponentImpl(SceneActionActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(SceneActionActivity activity) {
            injectSceneActionActivity(activity);
        }

        /**
         * Sets the adapter first, then the ViewModelFactory. SceneSettingsActivity uses the same
         * order, and SelectChannelActionActivity the reverse.
         */
        private SceneActionActivity injectSceneActionActivity(SceneActionActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            // The adapter is produced by sceneModule at each injection. A null return throws
            // NullPointerException with the given message.
            SceneActionActivityInjector.injectSceneActionAdapter(instance,
                    Preconditions.checkNotNull(SceneActionAdapterFactory.proxyProvideSceneActionAdapter(sceneModule),
                    "Cannot return null from a non-@Nullable @Provides method"));
            // SceneActionViewModel's map entry takes the scene action list, DeviceManager and
            // SceneRepository.
            SceneActionActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for SceneSettingsActivity.
     */
    private final class SceneSettingsActivitySubcomponentBuilder extends SceneSettingsActivitySubcomponent.Builder.Factory {
        private SceneSettingsActivity activity;

        @Override
        public void seedInstance(SceneSettingsActivity activity) {
            this.activity = Preconditions.checkNotNull(activity);
        }

        @Override
        public SceneSettingsActivitySubcomponent.Builder build() {
            if (activity == null) {
                throw new IllegalStateException(SceneSettingsActivity.class.getCanonicalName() + " must be set");
            }
            return new SceneSettingsActivitySubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for SceneSettingsActivity.
     */
    private final class SceneSettingsActivitySubcomponentImpl implements SceneSettingsActivitySubcomponent.Builder {
        private SceneSettingsActivitySubcomponentImpl(SceneSettingsActivitySubcomponentBuilder builder) {
        }

        @Override
        public void inject(SceneSettingsActivity activity) {
            injectSceneSettingsActivity(activity);
        }

        private SceneSettingsActivity injectSceneSettingsActivity(SceneSettingsActivity instance) {
            MBaseActivityInjector.injectHelper(instance, s3UploadManagerProvider.get());
            // The adapter is produced by sceneModule at each injection. A null return throws
            // NullPointerException with the given message.
            SceneSettingsActivityInjector.injectAdapter(instance,
                    Preconditions.checkNotNull(SceneSettingsAdapterFactory.proxyProvideSceneSettingsAdapter(sceneModule),
                    "Cannot return null from a non-@Nullable @Provides method"));
            // SceneSettingsViewModel's map entry takes the repository, RxBus, DeviceManager and
            // navigator.
            SceneSettingsActivityInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Fragment builders follow the activity pattern but hold a fragment field. They are reachable
     * only through the dispatcher built for MainActivity.
     */
    private final class PersonFragmentSubcomponentBuilder extends PersonFragmentSubcomponent.Builder.Factory {
        private PersonFragment fragment;

        @Override
        public void seedInstance(PersonFragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
        }

        @Override
        public PersonFragmentSubcomponent.Builder build() {
            if (fragment == null) {
                throw new IllegalStateException(PersonFragment.class.getCanonicalName() + " must be set");
            }
            return new PersonFragmentSubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for PersonFragment.
     */
    private final class PersonFragmentSubcomponentImpl implements PersonFragmentSubcomponent.Builder {
        private PersonFragmentSubcomponentImpl(PersonFragmentSubcomponentBuilder builder) {
        }

        @Override
        public void inject(PersonFragment fragment) {
            injectPersonFragment(fragment);
        }

        /**
         * No base helper is set for fragments; PersonFragment gets only the scoped VersionChecker,
         * through AppUpdaterInjector.inject.
         */
        private PersonFragment injectPersonFragment(PersonFragment instance) {
            AppUpdaterInjector.inject(instance, versionCheckerProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for DeviceFragment. A null fragment fails at seedInstance, and an
     * unseeded one fails at build.
     */
    private final class DeviceFragmentSubcomponentBuilder extends DeviceFragmentModule.Subcomponent.Builder {
        private DeviceFragment fragment;

        @Override
        public void seedInstance(DeviceFragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
        }

        @Override
        public DeviceFragmentModule.Subcomponent build() {
            if (fragment == null) {
                throw new IllegalStateException(DeviceFragment.class.getCanonicalName() + " must be set");
            }
            return new DeviceFragmentSubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for DeviceFragment.
     */
    private final class DeviceFragmentSubcomponentImpl implements DeviceFragmentModule.Subcomponent {
        private DeviceFragmentSubcomponentImpl(DeviceFragmentSubcomponentBuilder builder) {
        }

        @Override
        public void inject(DeviceFragment fragment) {
            injectDeviceFragment(fragment);
        }

        /**
         * The only field set is the scoped SceneRepository.
         */
        private DeviceFragment injectDeviceFragment(DeviceFragment instance) {
            DeviceSceneInjector.injectSceneRepository(instance, sceneRepositoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for RuleFragment.
     */
    private final class RuleFragmentSubcomponentBuilder extends RuleFragmentSubcomponent.Builder.Factory {
        private RuleFragment fragment;

        @Override
        public void seedInstance(RuleFragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
        }

        @Override
        public RuleFragmentSubcomponent.Builder build() {
            if (fragment == null) {
                throw new IllegalStateException(RuleFragment.class.getCanonicalName() + " must be set");
            }
            return new RuleFragmentSubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for RuleFragment.
     */
    private final class RuleFragmentSubcomponentImpl implements RuleFragmentSubcomponent.Builder {
        private RuleFragmentSubcomponentImpl(RuleFragmentSubcomponentBuilder builder) {
        }

        @Override
        public void inject(RuleFragment fragment) {
            injectRuleFragment(fragment);
        }

        /**
         * Sets only the shared ViewModelFactory. RuleViewModel's map entry takes the navigator,
         * DeviceManager and SceneRepository.
         */
        private RuleFragment injectRuleFragment(RuleFragment instance) {
            RuleFragmentInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            return instance;
        }
    }

    /**
     * Per-dispatch builder for SceneFragment.
     */
    private final class SceneFragmentSubcomponentBuilder extends SceneFragmentSubcomponent.Builder.Factory {
        private SceneFragment fragment;

        @Override
        public void seedInstance(SceneFragment fragment) {
            this.fragment = Preconditions.checkNotNull(fragment);
        }

        @Override
        public SceneFragmentSubcomponent.Builder build() {
            if (fragment == null) {
                throw new IllegalStateException(SceneFragment.class.getCanonicalName() + " must be set");
            }
            return new SceneFragmentSubcomponentImpl(this);
        }
    }

    /**
     * Stateless injector for SceneFragment.
     */
    private final class SceneFragmentSubcomponentImpl implements SceneFragmentSubcomponent.Builder {
        private SceneFragmentSubcomponentImpl(SceneFragmentSubcomponentBuilder builder) {
        }

        @Override
        public void inject(SceneFragment fragment) {
            injectSceneFragment(fragment);
        }

        /**
         * Sets the shared ViewModelFactory, then an adapter made by sceneModule at each injection.
         * A null adapter throws NullPointerException.
         */
        private SceneFragment injectSceneFragment(SceneFragment instance) {
            SceneFragmentInjector.injectViewModelFactory(instance, viewModelFactoryProvider.get());
            SceneFragmentInjector.injectAdapter(instance,
                    Preconditions.checkNotNull(SceneItemAdapterFactory.proxyProvideSceneItemAdapter(sceneModule),
                    "Cannot return null from a non-@Nullable @Provides method"));
            return instance;
        }
    }

    /**
     * Applies the same seed-then-build checks as the activity builders to
     * BraneniaAppWidgetService.
     */
    private final class BraneniaAppWidgetServiceSubcomponentBuilder extends BraneniaAppWidgetServiceSubcomponent.Builder.Factory {
        private BraneniaAppWidgetService service;

        @Override
        public void seedInstance(BraneniaAppWidgetService service) {
            this.service = Preconditions.checkNotNull(service);
        }

        @Override
        public BraneniaAppWidgetServiceSubcomponent.Builder build() {
            if (service == null) {
                throw new IllegalStateException(BraneniaAppWidgetService.class.getCanonicalName() + " must be set");
            }
            return new BraneniaAppWidgetServiceSubcomponentImpl(this);
        }
    }

    /**
     * Injector reached from serviceInjector for BraneniaAppWidgetService.
     */
    private final class BraneniaAppWidgetServiceSubcomponentImpl implements BraneniaAppWidgetServiceSubcomponent.Builder {
        private BraneniaAppWidgetServiceSubcomponentImpl(BraneniaAppWidgetServiceSubcomponentBuilder builder) {
        }

        /**
         * Sets nothing, so dispatch for the service completes without touching any of its fields.
         */
        @Override
        public void inject(BraneniaAppWidgetService service) {}
    }
}
