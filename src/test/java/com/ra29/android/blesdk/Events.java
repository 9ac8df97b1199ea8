package com.ra29.android.blesdk;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import cc.makepower.blesdk.bean.ResultBean;

/**
 * Records every call made on the callback interfaces it stands for, from any thread, and lets a
 * test wait for one by name with a bound.
 */
public class Events {
    private final List<Object[]> calls = new ArrayList<>();

    public <T> T as(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            synchronized (this) {
                calls.add(new Object[]{method.getName(), args});
                notifyAll();
            }
            return null;
        }));
    }

    /**
     * The arguments of the first call of this name not yet taken, waiting up to 15 s for it.
     */
    public synchronized Object[] await(String name) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            for (Iterator<Object[]> i = calls.iterator(); i.hasNext(); ) {
                Object[] call = i.next();
                if (call[0].equals(name)) {
                    i.remove();
                    return (Object[]) call[1];
                }
            }
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                throw new AssertionError("no " + name + " within 15 s");
            }
            wait(left);
        }
    }

    public ResultBean result(String name) throws InterruptedException {
        return (ResultBean) await(name)[0];
    }

    public synchronized int count(String name) {
        int n = 0;
        for (Object[] call : calls) {
            n += call[0].equals(name) ? 1 : 0;
        }
        return n;
    }
}
