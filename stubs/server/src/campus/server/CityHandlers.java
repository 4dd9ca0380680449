// Replacement for the campus backend, used by runs and tests.
package campus.server;

import java.util.ArrayList;
import java.util.List;

/**
 * City lookup by name (/serviceinterface/city/query), used for the city the device is located in.
 */
public class CityHandlers
{
    public static void register(Dispatcher dispatcher)
    {
        dispatcher.add("/serviceinterface/city/query", CityHandlers::queryCity);
    }

    /** The seeded cities whose name starts with cityName ("广州" and "广州市" both find 广州市). */
    static Object queryCity(Call call)
    {
        String cityName = call.param("cityName");
        List<Store.City> list = new ArrayList<>();
        if (cityName == null || cityName.isEmpty())
        {
            return list;
        }
        for (Store.City city : call.store.cities)
        {
            if (city.cityName.startsWith(cityName))
            {
                list.add(city);
            }
        }
        return list;
    }
}
