package com.evrovan.teemo.translatepen.business.pay;

import com.evrovan.standin.StandInServers;
import com.evrovan.teemo.translatepen.business.home.Seed;
import com.google.gson.JsonObject;

/** Test seeding: u1 signed in (Seed) and checked in at the backend with the passport session sgid-1. */
final class Shop {
    static void signIn() throws Exception {
        Seed.signIn();
        JsonObject p = new JsonObject();
        p.addProperty("userid", "u1");
        p.addProperty("mobile", "13800000000");
        p.addProperty("uniqname", "n");
        p.addProperty("sgunionid", "union-1");
        StandInServers.backend().passport.put("sgid-1", p);
        new java.net.URL(StandInServers.start() + "/parrot/apis/user/v1/checkin?sgid=sgid-1").openStream().close();
    }
}
