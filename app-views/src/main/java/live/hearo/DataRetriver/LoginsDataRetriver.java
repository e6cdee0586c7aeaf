package live.hearo.DataRetriver;

import java.util.ArrayList;
import java.util.List;

import live.hearo.Model.LoginsData;
import live.hearo.Model.LoginsModel;
import live.hearo.Model.sections.ProviderModel;
import live.hearo.Model.sections.SectionsThumbData;
import live.hearo.Utils.JSON;
import live.hearo.extractors.ExtractorInstance;
import stadium.voice.Extractors;

/**
 * Asks the extractor for the TV-provider logins as soon as it is constructed, and hands the list
 * to onData: each service the extractor offers (services(), its tag names the provider) is asked
 * for its login with login_request, read as LoginsModel. Services without a login are left out;
 * no services or no extractor give null.
 */
public abstract class LoginsDataRetriver {

    protected LoginsDataRetriver() {
        new ExtractorInstance() {
            @Override
            public void onExtractor(Extractors extractors) {
                ProviderModel services = JSON.parse(extractors.services(), ProviderModel.class);
                if (services == null || services.getData() == null || services.getData().isEmpty()) {
                    onData(null);
                    return;
                }
                List<SectionsThumbData> list = services.getData();
                LoginsData[] answers = new LoginsData[list.size()];
                int[] answered = {0};
                for (int i = 0; i < list.size(); i++) {
                    int index = i;
                    extractors.login_request(list.get(i).tag, json -> {
                        LoginsModel model = JSON.parse(json, LoginsModel.class);
                        if (model != null && model.isSuccess()) answers[index] = model.getLoginData();
                        if (++answered[0] < answers.length) return;
                        List<LoginsData> logins = new ArrayList<>();
                        for (LoginsData login : answers) if (login != null) logins.add(login);
                        onData(logins);
                    });
                }
            }

            @Override
            public void onFailure() {
                onData(null);
            }
        };
    }

    public abstract void onData(List<LoginsData> data);
}
