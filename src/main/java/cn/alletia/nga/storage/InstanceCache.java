/*
 * Keeps one lazily built instance per class: getInstance calls the no-argument constructor, even a
 * private one, caches the object and returns the same one afterwards. The method is synchronized,
 * so concurrent first calls for one class build a single instance.
 */
package cn.alletia.nga.storage;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

public class InstanceCache
{

    public InstanceCache()
    {
	}

    public static synchronized <T> T getInstance(Class<T> clazz)
    {
        // The key joins the class hash code with its simple name; a hash of 42 and the name
        // StatDao give 42StatDao.
        Object obj = instances.get(clazz.hashCode() + clazz.getSimpleName());
        // If construction fails, the error is logged, nothing is cached and null is returned, so
        // the next call tries again.
        if (obj == null)
        {
            try
            {
                Constructor<T> constructor = clazz.getDeclaredConstructor();
                constructor.setAccessible(true);
                obj = constructor.newInstance();
                instances.put(clazz.hashCode() + clazz.getSimpleName(), obj);
            }
            catch (InstantiationException ie)
            {
                log.exception(ie);
            }
            catch (IllegalAccessException iae)
            {
                log.exception(iae);
            }
            catch (IllegalArgumentException illeargex)
            {
                log.exception(illeargex);
            }
            catch (NoSuchMethodException nsme)
            {
                log.exception(nsme);
            }
            catch (InvocationTargetException ite)
            {
                log.exception(ite);
            }
        }
        return (T) obj;
    }

    private static final cn.ninegame.library.log.core.Logger log = cn.ninegame.library.log.core.Logger.getLogger(InstanceCache.class.getName());
    private static Map<String, Object> instances = new HashMap<String, Object>();

}
