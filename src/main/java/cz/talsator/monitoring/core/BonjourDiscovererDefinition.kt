/*
 * Supplies the BonjourDiscoverer binding as a BonjourImpl built from the platform NsdManager, a
 * DeviceInfoProvider and two Koin properties.
 */
package cz.talsator.monitoring.core

import android.net.nsd.NsdManager
import cz.talsator.monitoring.core.repositories.deviceDiscovery.bonjour.BonjourDiscoverer
import cz.talsator.monitoring.core.repositories.deviceDiscovery.bonjour.BonjourImpl
import cz.talsator.monitoring.device.device.DeviceInfoProvider
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BonjourDiscovererDefinition : Function2<Scope, ParametersHolder, BonjourDiscoverer> by ({ scope, _ ->
    BonjourImpl(scope.get<NsdManager>(), scope.get<DeviceInfoProvider>(), scope.getProperty("base_topic"), scope.getProperty("ios_core_version"))
})
