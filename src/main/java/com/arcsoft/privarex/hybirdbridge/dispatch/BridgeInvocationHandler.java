/*
 * Routes each call on a dynamic add-device proxy to the registered module that has a public method
 * with the same signature. createProxy builds the modules, attaches each one except the
 * WifiHandler to it as a listener, and wraps this handler in the proxy. invoke then reads the
 * signature map that addModule fills.
 */
package com.arcsoft.privarex.hybirdbridge.dispatch;

import android.content.Context;

import com.arcsoft.closeli.hybirdbridge.device.AddDevicesByIdPresenter;
import com.arcsoft.closeli.hybirdbridge.device.ApLinkPresenter;
import com.arcsoft.closeli.hybirdbridge.device.IotDeviceHandler;
import com.arcsoft.closeli.hybirdbridge.device.QrCodeHandler;
import com.arcsoft.closeli.hybirdbridge.device.SmartLinkHandler;
import com.arcsoft.closeli.hybirdbridge.device.WifiHandler;
import com.arcsoft.closeli.hybirdbridge.device.WiredDeviceBindModule;
import com.arcsoft.privarex.hybirdbridge.protocol.BridgeProtocols;
import com.arcsoft.privarex.hybirdbridge.protocol.HybridController;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BridgeInvocationHandler implements InvocationHandler {
	private List<Object> modules = new ArrayList<Object>();
	private Map<String, Object> methodHandlers = new HashMap<String, Object>();

	/**
	 * The proxy implements only the interfaces cls declares directly, so for
	 * NoOpBridgeListener.class it implements AddDeviceProtocol and never runs that class's own
	 * method bodies.
	 */
	public static BridgeProtocols.AddDeviceProtocol createProxy(Context c,
			HybridController ctrl, Class<?> cls) {
		BridgeInvocationHandler ih = new BridgeInvocationHandler();
		WifiHandler wifiHandler = new WifiHandler(c, ctrl);
		ih.addModule(wifiHandler);
		ih.bindModule(wifiHandler, new ApLinkPresenter(c, ctrl));
		ih.bindModule(wifiHandler, new AddDevicesByIdPresenter(c, ctrl));
		ih.bindModule(wifiHandler, new QrCodeHandler(c, ctrl));
		ih.bindModule(wifiHandler, new SmartLinkHandler(c, ctrl));
		ih.bindModule(wifiHandler, new IotDeviceHandler(c, ctrl));
		ih.bindModule(wifiHandler, new WiredDeviceBindModule(c, ctrl));
		BridgeProtocols.AddDeviceProtocol ret = (BridgeProtocols.AddDeviceProtocol) Proxy
				.newProxyInstance(cls.getClassLoader(), cls.getInterfaces(),
						ih);
		return ret;
	}

	private void bindModule(WifiHandler wifiHandler, Releasable apLinkPresenter) {
		wifiHandler.addListener(apLinkPresenter);
		addModule(apLinkPresenter);
	}

	/**
	 * Rebuilds the map over all modules in insertion order, so a later module wins any shared key.
	 * Object's public methods, such as toString, are mapped too and land on the last module.
	 */
	public void addModule(Object object) {
		modules.add(object);

		for (Object n : modules) {
			for (Method m : n.getClass().getMethods()) {
				this.methodHandlers.put(methodKey(m), n);
			}
		}
	}

	/**
	 * Built from simple names joined with underscores, e.g. void currentWIFI(BridgeCallback) gives
	 * "void_currentWIFI_BridgeCallback". Types that differ only by package share a key.
	 */
	public String methodKey(Method m) {
		StringBuilder sb = new StringBuilder();

		sb.append(m.getReturnType().getSimpleName());
		sb.append("_");
		sb.append(m.getName());

		for (Class<?> cn : m.getParameterTypes()) {
			sb.append("_");
			sb.append(cn.getSimpleName());
		}

		return sb.toString();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args)
			throws Throwable {
		// The key is computed the same way as in addModule, so an interface Method finds the
		// module's method even though they are different Method objects.
		Object module = this.methodHandlers.get(methodKey(method));

		return method.invoke(module, args);
	}
}
