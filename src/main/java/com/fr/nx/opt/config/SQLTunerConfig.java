/*
 * Holds the SQL tuning settings as one shared instance obtained from ConfigContext: the tuner
 * type, alternative tuning, automatic adoption, automatic tuning, debug mode and an efficiency
 * threshold. Each setting sits in a Conf holder keyed by its @Identifier; getters read the holder
 * and setters write it. Setting autoTuning also starts or stops SQLAutomaticTuningService.
 */
package com.fr.nx.opt.config;

import com.fr.config.ConfigContext;
import com.fr.config.DefaultConfiguration;
import com.fr.config.Identifier;
import com.fr.config.holder.Conf;
import com.fr.config.holder.factory.Holders;
import com.fr.config.holder.impl.SimConf;
import com.fr.nx.opt.core.tuner.TunerType;
import com.fr.nx.opt.rt.avatar.SQLAutomaticTuningService;

import java.util.function.Consumer;

/**
 * configuration for sql tuner(s)
 *
 */
public class SQLTunerConfig extends DefaultConfiguration {

    /**
     * Stored as the enum name text and defaults to CALCITE.
     */
    @Identifier("tunerType")
    private final Conf<String> tunerType = Holders.simple(TunerType.CALCITE.name());
    @Identifier("alternativeTuning")
    private final Conf<Boolean> alternativeTuning = Holders.simple(false);
    @Identifier("autoAdopt")
    private final Conf<Boolean> autoAdopt = Holders.simple(false);
    /**
     * Defaults to true. Each set to true starts the service and each set to false stops it, even
     * when the value does not change.
     */
    @Identifier("autoTuning")
    private final Conf<Boolean> autoTuning = new ProxiedSimConf<>(true, b -> {
        if(b){
            SQLAutomaticTuningService.getInstance().start();
        }else{
            SQLAutomaticTuningService.getInstance().stop();
        }
    });
    @Identifier("debugMode")
    private final Conf<Boolean> debugMode = Holders.simple(false);
    /**
     * Defaults to 0.15. This class only stores and returns it.
     */
    @Identifier("efficientThreshold")
    private final Conf<Float> efficientThreshold = Holders.simple(0.15f);

    public static SQLTunerConfig getInstance() {
        return InstanceHolder.instance;
    }

    public TunerType getTunerType() {
        // TunerType.parse compares names ignoring case. Text that names no type, null included,
        // falls back to CALCITE.
        return TunerType.parse(this.tunerType.get());
    }

    public void setTunerType(String tunerType) {
        this.tunerType.set(tunerType);
    }

    public boolean isAlternativeTuning(){
        return this.alternativeTuning.get();
    }

    public void setAlternativeTuning(boolean alternativeTuning) {
        this.alternativeTuning.set(alternativeTuning);
    }

    public float getEfficientThreshold(){
        return this.efficientThreshold.get();
    }

    public void setEfficientThreshold(float threshold) {
        this.efficientThreshold.set(threshold);
    }

    public boolean getAutoAdopt(){
        return this.autoAdopt.get();
    }

    public void setAutoAdopt(boolean autoAdopt) {
        this.autoAdopt.set(autoAdopt);
    }

    public boolean getDebugMode(){
        return this.debugMode.get();
    }

    public void setDebugMode(boolean debugMode) {
        this.debugMode.set(debugMode);
    }

    public boolean isAutoTuning(){
        return this.autoTuning.get();
    }

    public void setAutoTuning(boolean autoTuning) {
        this.autoTuning.set(autoTuning);
    }

    /**
     * A SimConf that hands each newly set value to a callback.
     */
    private static class ProxiedSimConf<T> extends SimConf<T> {

        private static final long serialVersionUID = 4570256949094752690L;

        // with proxy set
        Consumer<T> consumer;
        public ProxiedSimConf(T value, Consumer<T> consumer) {
            super(value);
            this.consumer = consumer;
        }

        @Override
        public void set(T value) {
            // The value is stored before the callback runs, so code called from the callback
            // already reads the new setting.
            super.set(value);
            consumer.accept(value);
        }
    }

    /**
     * Holder idiom: the config is fetched from ConfigContext when getInstance is first called, and
     * class initialization makes that happen once.
     */
    private static final class InstanceHolder{
        static final SQLTunerConfig instance = ConfigContext.getConfigInstance(SQLTunerConfig.class);
    }
}
