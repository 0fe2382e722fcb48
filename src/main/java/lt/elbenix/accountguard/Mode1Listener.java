/*
 * Gates pre-login for players with an entry in confIPs. The connecting address must equal one of
 * the stored addresses, which fires a LoginEvent; otherwise the login is refused with
 * Main.doesntmatch. Players without an entry pass untouched.
 */
package lt.elbenix.accountguard;

import lt.elbenix.accountguard.api.LoginEvent;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;

public class Mode1Listener implements Listener {
    Main plugin;

    Mode1Listener(Main plugin) {
        this.plugin = plugin;
    }



    /**
     * LOWEST priority makes this handler run before other listeners of the same event.
     */
    @EventHandler (priority = EventPriority.LOWEST)
    public void Mode1Support(AsyncPlayerPreLoginEvent e){

        // Names are lowercased, so the lookup ignores case.
        if (this.plugin.confIPs.isSet(e.getName().toLowerCase())){
            // allowed addresses are stored as a "|"-separated list
            String[] ips = plugin.confIPs.getString(e.getName().toLowerCase()).split("\\|");
            for (String ip : ips){
                System.out.println("s1");
                // This is an exact string comparison with getHostAddress(). The first match fires
                // the event and returns, which skips the refusal.
                if (ip.equals(e.getAddress().getHostAddress())){
                    Bukkit.getServer().getPluginManager().callEvent(new LoginEvent(e.getName()));
                    return;
                }

            }
            // This line is reached only when no stored address matched.
            e.disallow(AsyncPlayerPreLoginEvent.Result.KICK_OTHER, Main.doesntmatch);


        }



    }

}
