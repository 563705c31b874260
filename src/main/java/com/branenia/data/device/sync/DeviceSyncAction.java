/*
 * Side effect run on each freshly fetched device (syncDevice), compared against the device it was
 * fetched for (sourceDevice, given to the constructor). It asks DeviceManager to refresh abilities
 * when the firmware version changed or no abilities are known, then carries abilities and position
 * over. For PROTOCOL_7687 devices it reconciles the known timers and triggers against the digest
 * in the fetched data. Entries the digest no longer lists are dropped, and new or changed entries
 * are requested again in one batch of GET commands. Each reply is parsed, stored on syncDevice and
 * announced once through DeviceManager.notifyChanged.
 */
package com.branenia.data.device.sync;

import com.alibaba.fastjson.JSONObject;
import com.logging.util.AppLogger;
import com.branenia.data.devices.DeviceManager;
import com.branenia.enums.ProtocolType;
import com.branenia.parser.DeviceParser;
import com.branenia.branenia.ResponseCallback;
import com.branenia.mqtt.DeviceCommander;
import com.branenia.model.protocol.Channel;
import com.branenia.model.protocol.OriginDevice;
import com.branenia.model.protocol.control.Timer;
import com.branenia.model.protocol.control.Trigger;
import com.branenia.model.protocol.multiple.Command;
import com.branenia.model.protocol.system.Position;
import com.mivira.framework.base.rx.RxSchedulers;
import com.mivira.framework.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action1;

public class DeviceSyncAction implements Action1<OriginDevice> {

    /**
     * The copy the app held before the fetch; its timers and triggers maps are pruned in place and
     * handed to syncDevice.
     */
    private OriginDevice sourceDevice;


    @Override
    public void call(OriginDevice syncDevice) {
        syncDevice(syncDevice);
    }

    public DeviceSyncAction(OriginDevice sourceDevice) {
        this.sourceDevice = sourceDevice;
    }

    public void syncDevice(final OriginDevice syncDevice) {
        if (syncDevice != null) {
            ProtocolType protocol=syncDevice.protocolType();
            // Versions are compared with equals, so any difference between the two strings starts
            // an ability refresh; sourceDevice's firmware version must be non-null here.
            if (!sourceDevice.getFirmwareVersion().equals(syncDevice.getFirmwareVersion()) ||
                    sourceDevice.getAbilities() == null || sourceDevice.getAbilities().size() == 0) {
                // Fire-and-forget: both callbacks are empty, and the code below goes on at once
                // with sourceDevice's current abilities.
                DeviceManager.getInstance().updateAbilities(syncDevice.uuid).subscribe(
                        new ResponseCallback<Position>() {
                            @Override
                            public void onFailure(int i, String s) {
                            }

                            @Override
                            public void onSuccess(Position position) {
                            }
                        });

            }

            syncDevice.setAbilities(sourceDevice.getAbilities());
            syncDevice.position = sourceDevice.position;

            if (protocol == ProtocolType.PROTOCOL_7687) {

                List<Timer> syncTimers = new ArrayList<>();
                List<Timer> clearedOutTimers = new ArrayList<>();
                List<Trigger> syncTriggers = new ArrayList<>();
                List<Trigger> cleanedOutTriggers = new ArrayList<>();

                // Each known timer is judged by the digest entry with the same id. With no entry,
                // or a count of 0 or less, it is removed. Otherwise it is fetched again when its
                // time is negative, when the digest count is higher than the stored count, or when
                // it has no alias. Example: stored count 2, digest count 3 gives a fetch; digest
                // count 2 with an alias set keeps it unchanged; absent gives removal.
                Map<String, Timer> timers = sourceDevice.getTimers();
                for (Timer timer : timers.values()) {
                    Timer digestTimer = findDigestTimer(syncDevice, timer);

                    if (digestTimer != null && digestTimer.count > 0) {
                        if (timer.time < 0) {
                            syncTimers.add(timer);
                        } else if (digestTimer.count > timer.count || StringUtils.isEmpty(timer.alias)) {
                            syncTimers.add(timer);
                        }
                    } else {
                        clearedOutTimers.add(timer);
                    }
                }

                // Digest entries with a positive count that the app does not know yet are fetched
                // by their digest id.
                for (Timer digestTimer : syncDevice.getDigest().getTimerX()) {
                    if (timers.get(digestTimer.id) == null && digestTimer.count > 0) {
                        syncTimers.add(digestTimer);
                    }
                }


                Map<String, Trigger> triggers = sourceDevice.getTriggers();
                // Same rule as for timers, without the negative-time case.
                for (Trigger trigger : triggers.values()) {
                    Trigger digestTrigger = findDigestTrigger(syncDevice, trigger);
                    if (digestTrigger != null && digestTrigger.count > 0) {
                        if (digestTrigger.count > trigger.count || StringUtils.isEmpty(trigger.alias)) {
                            syncTriggers.add(trigger);
                        }
                    } else {
                        cleanedOutTriggers.add(trigger);
                    }
                }

                for (Trigger digestTrigger : syncDevice.getDigest().getTriggerX()) {
                    if (triggers.get(digestTrigger.id) == null && digestTrigger.count > 0) {
                        syncTriggers.add(digestTrigger);
                    }
                }

                // Removal waits until after the loops because deleting from a map while iterating
                // its values view throws ConcurrentModificationException on the standard maps.
                for (Timer clearTimer : clearedOutTimers) {
                    timers.remove(clearTimer.id);
                }

                for (Trigger cleanTrigger : cleanedOutTriggers) {
                    triggers.remove(cleanTrigger.id);
                }

                // syncDevice takes the pruned source maps along with the region and domain fields,
                // and the replies stored below go into syncDevice's maps.
                syncDevice.setTimers(timers);
                syncDevice.setTriggers(triggers);
                syncDevice.setAbilities(sourceDevice.getAbilities());
                syncDevice.setRegion(sourceDevice.region);
                syncDevice.setDomain(sourceDevice.domain);
                syncDevice.setReservedDomain(sourceDevice.reservedDomain);

                // One GET per entry. A timer with id t1 becomes namespace Appliance.Control.TimerX
                // with body {"timerx":{"id":"t1"}}, and triggers use TriggerX and triggerx the
                // same way.
                List<Command> commands = new ArrayList<>();

                if (syncTimers.size() > 0) {
                    for (Timer timer : syncTimers) {
                        Map<String, String> idQuery = new HashMap<>();
                        idQuery.put("id", timer.id);

                        JSONObject body = new JSONObject();
                        body.put("timerx", idQuery);

                        Command command = new Command("Appliance.Control.TimerX", "GET", body);
                        commands.add(command);
                    }
                }

                if (syncTriggers.size() > 0) {
                    for (Trigger trigger : syncTriggers) {
                        Map<String, String> idQuery = new HashMap<>();
                        idQuery.put("id", trigger.id);

                        JSONObject body = new JSONObject();
                        body.put("triggerx", idQuery);

                        Command command = new Command("Appliance.Control.TriggerX", "GET", body);
                        commands.add(command);
                    }
                }

                // No request is sent when nothing needs fetching; timers and triggers go together
                // in one batch addressed to sourceDevice.uuid.
                if (commands.size() > 0) {
                    DeviceCommander.getInstance().sendBatch(sourceDevice.uuid, commands, sourceDevice.multipleMaxCmd())
                            .compose(RxSchedulers.executorToMain())
                            .subscribe(new ResponseCallback<List<JSONObject>>() {
                                @Override
                                public void onFailure(int i, String s) {
                                    // On failure only a log line is written; entries pruned above
                                    // stay removed and nothing is fetched again.
                                    AppLogger.error("Sync trigger and timer data failed:" + s + "(" + i + ").");
                                }

                                @Override
                                public void onSuccess(List<JSONObject> jsonObjects) {
                                    // A reply is used only if it has a header whose method is
                                    // GETACK and whose namespace is set. Other replies are
                                    // skipped, and the rest of the batch still applies.
                                    if (jsonObjects == null) {
                                        return;
                                    }

                                    for (JSONObject json : jsonObjects) {
                                        JSONObject header = json.getJSONObject("header");

                                        if (header == null) {
                                            continue;
                                        }

                                        String method = header.getString("method");
                                        String namespace = header.getString("namespace");
                                        if (StringUtils.isEmpty(method) || StringUtils.isEmpty(namespace) || !method.equals("GETACK")) {
                                            continue;
                                        }

                                        switch (namespace) {
                                            case "Appliance.Control.TimerX": {
                                                JSONObject payload = json.getJSONObject("payload");
                                                if (payload == null) {
                                                    continue;
                                                }

                                                // Parsed from the payload's timerx and digest
                                                // strings; a null result skips this reply.
                                                Timer timer = DeviceParser.parseTimer(payload.getString("timerx"), payload.getString("digest"));
                                                if (timer == null) {
                                                    continue;
                                                }
                                                timer.setUuid(syncDevice.uuid);

                                                // Channel 0 takes the device name and a channel
                                                // within range takes that channel's name. An index
                                                // past the channel list leaves the name unset.
                                                if (timer.channel == 0) {
                                                    timer.setDeviceName(syncDevice.devName);
                                                } else if (timer.channel < syncDevice.getChannels().size()) {
                                                    timer.setDeviceName(syncDevice.getChannels().get(timer.channel).getDevName());
                                                }
                                                saveTimer(syncDevice, timer);
                                                break;
                                            }
                                            case "Appliance.Control.TriggerX": {
                                                JSONObject payload=json.getJSONObject("payload");
                                                if(payload==null) {
                                                    continue;
                                                }

                                                Trigger trigger=DeviceParser.parseTrigger(payload.getString("triggerx"),
                                                        payload.getString("digest"));
                                                if(trigger==null) {
                                                    continue;
                                                }
                                                trigger.setUuid(syncDevice.uuid);

                                                if(trigger.channel==0){
                                                    trigger.setDeviceName(syncDevice.devName);
                                                }else if(trigger.channel<syncDevice.getChannels().size()){
                                                    trigger.setDeviceName(syncDevice.getChannels().get(trigger.channel).getDevName());
                                                }
                                                saveTrigger(syncDevice,trigger);
                                                break;
                                            }
                                        }
                                    }

                                    // Called once after all replies, whether or not any was
                                    // stored, so listeners are told a single time per batch.
                                    DeviceManager.getInstance().notifyChanged(syncDevice.uuid);
                                }
                            });
                }
            }
        }
    }


    private void saveTimer(OriginDevice syncDevice, Timer timer) {
        if(timer!=null) {
            // Keyed by id, so a reply replaces any stored entry with the same id.
            syncDevice.getTimers().put(timer.id, timer);
        }
    }


    private void saveTrigger(OriginDevice syncDevice, Trigger trigger) {
        if(trigger!=null) {
            syncDevice.getTriggers().put(trigger.id, trigger);
        }
    }


    /**
     * Linear search returning the first digest timer with the same id, or null when none matches;
     * digest ids must be non-null because equals is called on them.
     */
    private Timer findDigestTimer(OriginDevice syncDevice, Timer timer) {
        for (Timer item : syncDevice.getDigest().getTimerX()) {
            if (item.id.equals(timer.id)) {
                return item;
            }
        }

        return null;
    }


    private Trigger findDigestTrigger(OriginDevice syncDevice,Trigger trigger) {
        for (Trigger  item: syncDevice.getDigest().getTriggerX()) {
            if(item.id.equals(trigger.id)) {
                return item;
            }
        }

        return null;
    }
}
