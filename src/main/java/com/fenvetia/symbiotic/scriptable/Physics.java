/*
 * Exposes a JBox2D world to a web page's JavaScript through JavascriptInterface methods. The
 * caller creates bodies and fixtures from JSON strings and gets back numeric ids; a body's id is
 * both its index in Bodies and its user data. CreateWorld must run before any method that touches
 * World. UpdateWorld steps the simulation and then destroys bodies that DestroyBody queued.
 * GetBodiesInfo packs live bodies, their changed fields and pending contacts into a string of
 * 16-bit chars encoded by prepare, then resets the contact count.
 */
package com.fenvetia.symbiotic.scriptable;

import android.webkit.JavascriptInterface;

import com.fenvetia.symbiotic.datatypes.CollisionHandler;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jbox2d.callbacks.RayCastCallback;
import org.jbox2d.collision.shapes.CircleShape;
import org.jbox2d.collision.shapes.PolygonShape;
import org.jbox2d.collision.shapes.Shape;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.Body;
import org.jbox2d.dynamics.BodyDef;
import org.jbox2d.dynamics.BodyType;
import org.jbox2d.dynamics.Fixture;
import org.jbox2d.dynamics.FixtureDef;
import org.jbox2d.dynamics.World;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Physics {
    /**
     * Null until CreateWorld runs; Setup and UpdateWorld check for that, the other world methods
     * do not.
     */
    public World World;

    /**
     * Number of CollisionInfo slots, built once in CreateWorld and handed to the CollisionHandler,
     * which shares the same array with GetBodiesInfo.
     */
    final int MAX_COLLISION_COUNT = 15;
    final int MAX_BODIES_COUNT = 100;
    /**
     * Indexed by the id that CreateBody returns. Destroying a body does not clear its slot; it
     * only nulls the body's user data, and that null is how the rest of the class tells a
     * destroyed body apart.
     */
    public Body[] Bodies = new Body[MAX_BODIES_COUNT];
    /**
     * Parallel to Bodies; a slot is created the first time GetBodiesInfo meets that body and holds
     * the state last sent.
     */
    private BodyStateInfo[] BodyStates = new BodyStateInfo[MAX_BODIES_COUNT];
    /**
     * Bodies waiting for removal, drained by UpdateWorld once the world is not locked.
     */
    List<Body> DestroyList = new ArrayList<>();
    CollisionInfo[] contacts = new CollisionInfo[MAX_COLLISION_COUNT];
    /**
     * Output buffer for GetBodiesInfo. It holds the largest snapshot: the two counts, 13 chars for
     * each body with all three fields changed and 6 for each contact.
     */
    char[] bodiesInfo = new char[2 + MAX_BODIES_COUNT * 13 + MAX_COLLISION_COUNT * 6];
    /**
     * Next id to hand out and the number of used Bodies slots, destroyed bodies included.
     */
    int bodyCount = 0;
    int fixtureCount = 0;
    /**
     * Bodies queued for removal since the last ClearWorld; bodyCount minus this gives the live
     * count that GetBodiesInfo sends first.
     */
    int destroyedCound = 0;
    /**
     * While true, UpdateWorld skips the step but still clears forces and removes queued bodies.
     */
    boolean Paused = false;

    public int b2ToWorldScale = 30;
    /**
     * Nominal step for one updateInterval of elapsed milliseconds; UpdateWorld scales it by
     * elapsed time.
     */
    float timeStep = 1f / 45f; // 45 Hz
    float updateInterval = 15f;
    byte positionIterations = 4;
    byte velocityIterations = 4;
    /**
     * Positive y is the gravity direction by default. Setup changes this object in place.
     */
    Vec2 gravity = new Vec2(0f, 10.0f);

    long prevTime = 0;
    long curTime = 0;
    long step=0;
    final int EXPLOSION_RAYS = 360;

    /**
     * Number of valid entries at the front of contacts; GetBodiesInfo sends that many and sets it
     * back to 0.
     */
    public int contactsCount = 0;

    /**
     * Every key is optional and a missing one keeps the current value. Gravity reaches an existing
     * world at once; the timing and iteration settings take effect on the next UpdateWorld.
     * Iteration counts are cast to byte, so they should stay within 0..127.
     */
    @JavascriptInterface
    public void Setup(String options) throws JSONException {
        JSONObject json = new JSONObject(options);

        b2ToWorldScale= json.has("b2dToGameRatio")
                ? json.getInt("b2dToGameRatio")
                : b2ToWorldScale;

        timeStep= json.has("timeStep")
                ? (float)json.getDouble("timeStep")
                : timeStep;

        positionIterations= json.has("positionIterations")
                ? (byte)json.getInt("positionIterations")
                : positionIterations;

        velocityIterations= json.has("velocityIterations")
                ? (byte)json.getInt("velocityIterations")
                : velocityIterations;

        if (json.has("updateInterval")){
            updateInterval=json.getInt("updateInterval");
        }

        if (json.has("gravity")) {
            JSONObject jsonGravity = json.getJSONObject("gravity");
            // x and y can be given separately; the missing one keeps its previous value.
            gravity.set(
                    jsonGravity.has("x")?(float)jsonGravity.getDouble("x"):gravity.x,
                    jsonGravity.has("y")?(float)jsonGravity.getDouble("y"):gravity.y
            );
            // Before CreateWorld the new gravity is only stored, and the world is built with it
            // later.
            if (World != null) {
                World.setGravity(gravity);
            }
        }
    }

    /**
     * The first call builds the world with the current gravity and registers the collision
     * handler. Later calls keep the existing world and its bodies, and only update the scale and
     * reapply gravity.
     */
    @JavascriptInterface
    public void CreateWorld(int b2ToWorldScale) {
        this.b2ToWorldScale = b2ToWorldScale;
        if (World == null) {
            World = new World(gravity);
            for (int i = 0; i < MAX_COLLISION_COUNT; i++) {
                contacts[i] = new CollisionInfo();
            }
            CollisionHandler collisions = new CollisionHandler(contacts, MAX_COLLISION_COUNT);
            World.setContactListener(collisions);
        } else {
            World.setGravity(gravity);
        }
    }

    /**
     * The step size is timeStep * durationMs / updateInterval. For example, 30 ms with the
     * defaults gives 1/45 * 30 / 15 = 2/45 s. A duration of 0, a negative one or one above 100 ms
     * falls back to a plain timeStep.
     */
    public void UpdateWorld(long durationMs) {
        if (World != null) {
            if(!Paused){
                // scale the step by the elapsed time when it is within a sane range
                this.World.step(
                        (durationMs >= 1 && durationMs <= 100)
                                ? timeStep * durationMs / updateInterval
                                : timeStep,
                        velocityIterations, positionIterations);
            }
            prevTime = curTime;
            this.World.clearForces();

            // A locked world (mid-step or inside a callback) cannot destroy bodies, so they stay
            // queued until a later call. Their Bodies slots still refer to the destroyed objects.
            if (DestroyList.size() > 0 && !this.World.isLocked()) {
                for (Body body : DestroyList) {
                    if (body != null) {
                        World.destroyBody(body);
                    }
                }
                DestroyList.clear();
            }
        }
    }

    /**
     * Feeds the milliseconds since the previous call into the step. On the first call prevTime is
     * 0, so the duration is huge and a plain timeStep is used.
     */
    public void UpdateWorld() {
        curTime = System.currentTimeMillis();

        long curDurationMs = curTime - prevTime;

        UpdateWorld(curDurationMs);

        prevTime = curTime;
    }

    /**
     * Codes written into the GetBodiesInfo stream to say which value follows.
     */
    public static class BodyFieldCode {
        public static final int Position = 0;
        public static final int Angle = 1;
        public static final int IsAwake = 2;
    }

    /**
     * Layout: live body count, then for each live body its id+1, angular velocity*100, velocity
     * x*100 and y*100, mass*10000, changed-field count and, for each change, its code and
     * value(s). After the bodies come the contact count and six chars per contact. Everything
     * except ids and the awake flag goes through prepare, so no char is 0.
     */
    @JavascriptInterface
    public String GetBodiesInfo() {
        int count = 0;

        int bodiesToSend = bodyCount - destroyedCound;
        bodiesInfo[count++] = (char) Physics.prepare(bodiesToSend);

        for (int i = 0; i < bodyCount; i++) {
            // Destroyed bodies have null user data and are skipped, which keeps the entries in
            // step with bodiesToSend. Every slot below bodyCount is filled by CreateBody.
            if (Bodies[i].getUserData() != null)
            {
                // Checking body fields what could be changed

                if (BodyStates[i] == null) {
                    // The first comparison is against a zeroed BodyState. An awake body at (2, 3)
                    // with angle 0 therefore reports Position and IsAwake, but not Angle.
                    BodyStates[i] = new BodyStateInfo(Bodies[i]); /* this happens only once for the body */
                } else {
                    BodyStates[i].Fetch(Bodies[i]);
                }

                bodiesInfo[count++] = (char) (i + 1); // body id

                // Values are scaled, then truncated toward zero: 1.234 rad/s becomes 123, which
                // prepare encodes as 124.
                bodiesInfo[count++] = (char) Physics.prepare((int) (Bodies[i].getAngularVelocity() * 100));
                bodiesInfo[count++] = (char) Physics.prepare((int) (Bodies[i].getLinearVelocity().x * 100));
                bodiesInfo[count++] = (char) Physics.prepare((int) (Bodies[i].getLinearVelocity().y * 100));

                bodiesInfo[count++] = (char) Physics.prepare((int) (Bodies[i].getMass() * 10000));
                bodiesInfo[count++] = (char) Physics.prepare(BodyStates[i].FieldsChangedCount);

                for (int j = 0; j < BodyStates[i].FieldsChangedCount; j++) {
                    bodiesInfo[count++] = (char) Physics.prepare(BodyStates[i].FieldsChanged[j]);

                    switch (BodyStates[i].FieldsChanged[j]) {
                        case BodyFieldCode.Position:
                            // Changes are detected on the body origin (getPosition), but the
                            // values sent are the world center, scaled by 1000.
                            bodiesInfo[count++] = (char) Physics.prepare((int) (Bodies[i].getWorldCenter().x * 1000));
                            bodiesInfo[count++] = (char) Physics.prepare((int) (Bodies[i].getWorldCenter().y * 1000));
                            break;
                        case BodyFieldCode.Angle:
                            bodiesInfo[count++] = (char) Physics.prepare((int) (Bodies[i].getAngle() * 1000));
                            break;
                        case BodyFieldCode.IsAwake:
                            // 2 means awake and 1 means asleep, so the flag never produces a 0
                            // char.
                            bodiesInfo[count++] = (char) (Bodies[i].isAwake() ? 2 : 1);
                            break;
                    }
                }

                // Commits the new state as the baseline, so the next call reports only changes
                // made after this one.
                BodyStates[i].Update();
            }
        }

        // adding contact data
        bodiesInfo[count++] = (char) Physics.prepare(contactsCount);
        // Each contact is written as body id+1 and scaled linear velocity for side A, then the
        // same for side B; angular velocities are not sent.
        for (int i = 0; i < contactsCount; i++) {
            bodiesInfo[count++] = (char) (contacts[i].idA + 1);

            bodiesInfo[count++] = (char) Physics.prepare((int) (contacts[i].linearVelocityA.x * 100));
            bodiesInfo[count++] = (char) Physics.prepare((int) (contacts[i].linearVelocityA.y * 100));

            bodiesInfo[count++] = (char) (contacts[i].idB + 1);

            bodiesInfo[count++] = (char) Physics.prepare((int) (contacts[i].linearVelocityB.x * 100));
            bodiesInfo[count++] = (char) Physics.prepare((int) (contacts[i].linearVelocityB.y * 100));
        }

        contactsCount=0; // collisions sended

        // Only the filled part of the fixed buffer becomes the string.
        return new String(bodiesInfo, 0, count);
    }

    // maps a value to a non-zero 16-bit char code
    public static int prepare(int value) {
        // Worked values: 0 gives 1, 5 gives 6, -1 gives 65535 and -100 gives 65436. Positive
        // results above 65535 are clamped to 65535.
        int v = (value >= 0) ? (value + 1) : (char) (65536 + value);
        if (v > 65535) {
            v = 65535;
        }
        // Reached when 65536 + value wraps to 0 as a char, for example value -65536, which yields
        // 32768.
        if (v <= 0) {
            v = 32768;
        }
        return v;
    }

    /**
     * Per-body change tracker: Fetch reads the body into NewState and lists differing fields in
     * the fixed order Position, Angle, IsAwake; Update then copies NewState into OldState.
     */
    public class BodyStateInfo {
        public BodyStateInfo(Body body) {
            Fetch(body);
        }

        public void Fetch(Body body) {
            NewState.Position = body.getPosition();
            NewState.Angle = body.getAngle();
            NewState.IsAwake = body.isAwake();
            GetChanges();
        }

        private void GetChanges() {
            FieldsChangedCount = 0;

            // Vec2.equals compares x and y exactly, so any float change at all counts as moved.
            // Angle is compared exactly too.
            if (!NewState.Position.equals(OldState.Position)) {
                FieldsChanged[FieldsChangedCount++] = BodyFieldCode.Position;
            }
            if (NewState.Angle != OldState.Angle) {
                FieldsChanged[FieldsChangedCount++] = BodyFieldCode.Angle;
            }
            if (NewState.IsAwake != OldState.IsAwake) {
                FieldsChanged[FieldsChangedCount++] = BodyFieldCode.IsAwake;
            }
        }

        public void Update() {
            // Coordinates are copied into OldState's own Vec2, so OldState does not share
            // NewState's reference.
            OldState.Position.x = NewState.Position.x;
            OldState.Position.y = NewState.Position.y;
            OldState.Angle = NewState.Angle;
            OldState.IsAwake = NewState.IsAwake;
        }

        public BodyState OldState = new BodyState();
        public BodyState NewState = new BodyState();

        /**
         * Holds at most three codes, one per field.
         */
        public int[] FieldsChanged = new int[3];
        public int FieldsChangedCount = 0;
    }

    @JavascriptInterface
    public void ClearWorld(){
        // Only live bodies are queued. The queued bodies stay referenced by DestroyList, so
        // reusing their slots later does not stop their removal on the next UpdateWorld.
        for (int i = 0; i < this.bodyCount; i++) {
            if (this.Bodies[i].getUserData() != null) {
                DestroyBody((Integer) this.Bodies[i].getUserData());
            }
        }
        // Resetting the counters makes later CreateBody calls reuse ids from 0 and overwrite the
        // Bodies slots, so their old states are dropped too.
        Arrays.fill(BodyStates, null);
        this.bodyCount = 0;
        this.destroyedCound = 0;
        this.fixtureCount = 0;
    }

    @JavascriptInterface
    public void DestroyWorld() {
        // The World object itself is kept, so a later CreateWorld only reapplies gravity.
        ClearWorld();
    }

    @JavascriptInterface
    public void ClearForces() {
        World.clearForces();
    }
    @JavascriptInterface
    public void PauseWorld(boolean toPause) {
        Paused = toPause;
    }

    @JavascriptInterface
    public boolean IsLocked() {
        // True while the world is in the middle of a step, which is when bodies cannot be created
        // or destroyed.
        return World.isLocked();
    }

    /**
     * Remembers the nearest fixture a ray hits: returning the fraction clips the ray there, so
     * only nearer fixtures are reported after it.
     */
    class ExplosionRay implements RayCastCallback {
        Fixture fixture;
        Vec2 point = new Vec2();

        public float reportFixture(Fixture fixture, Vec2 point, Vec2 normal, float fraction) {
            this.fixture = fixture;
            this.point.set(point);
            return fraction;
        }
    }

    /**
     * Casts EXPLOSION_RAYS rays evenly around (x, y) out to radius. Each ray pushes the body of
     * the first fixture it hits with power / EXPLOSION_RAYS along the ray, at the hit point.
     */
    @JavascriptInterface
    public void Explode(float x, float y, float radius, float power) {
        Vec2 center = new Vec2(x, y);
        ExplosionRay ray = new ExplosionRay();
        for (int i = 0; i < EXPLOSION_RAYS; i++) {
            // Angles run in equal steps around the full circle; with 360 rays that is one ray per
            // degree.
            double angle = 2 * Math.PI * i / EXPLOSION_RAYS;
            Vec2 direction = new Vec2((float) Math.cos(angle), (float) Math.sin(angle));
            // Reset so a ray that hits nothing does not reuse the previous ray's fixture.
            ray.fixture = null;
            // Ends at center + direction * radius. With radius 5 and the 90-degree ray, the end is
            // close to (x, y + 5).
            World.raycast(ray, center, center.add(direction.mul(radius)));
            if (ray.fixture != null) {
                // Each ray carries an equal share of the power, so power 360 gives an impulse of 1
                // per ray. A body hit by several rays receives several shares.
                ray.fixture.getBody().applyLinearImpulse(direction.mul(power / EXPLOSION_RAYS), ray.point);
            }
        }
    }

    /**
     * type, position.x, position.y, linearDamping and angularDamping are required, and a missing
     * one throws JSONException. Any type other than "static" gives a dynamic body.
     */
    @JavascriptInterface
    public int CreateBody(String bodyDef) throws Exception {
        // The limit counts destroyed bodies too, because ids are only reset by ClearWorld.
        if (bodyCount >= MAX_BODIES_COUNT) {
            throw new Exception("Max bodies count reached!");
        }

        JSONObject def = new JSONObject(bodyDef);
        boolean isStatic = def.getString("type").equals("static");

        BodyDef bodyDefinition = new BodyDef();
        bodyDefinition.type = isStatic ? BodyType.STATIC : BodyType.DYNAMIC;
        // The start position keeps its fractional part.
        bodyDefinition.position.set(new Vec2(
                (float) def.getJSONObject("position").getDouble("x"),
                (float) def.getJSONObject("position").getDouble("y"))
        );
        bodyDefinition.linearDamping = (float)def.getDouble("linearDamping");
        bodyDefinition.angularDamping = (float)def.getDouble("angularDamping");
        bodyDefinition.bullet = def.has("bullet") ? def.getBoolean("bullet"): false;
        bodyDefinition.allowSleep = def.has("allowSleep")
                ? def.getBoolean("allowSleep")
                : true;

        Body body = World.createBody(bodyDefinition);
        body.setUserData(bodyCount);
        Bodies[bodyCount] = body;

        // Returns the id before incrementing it, so the first body gets id 0.
        return bodyCount++;
    }

    @JavascriptInterface
    public int CreateFixture(int bodyId, String fixtureDefString) throws Exception {
        if (bodyId >= MAX_BODIES_COUNT || Bodies[bodyId] == null) {
            throw new Exception("Can`t find the body to create a fixture");
        }

        JSONObject jDef = new JSONObject(fixtureDefString);
        if (!jDef.has("shape")) {
            throw new Exception("Creating fixture failed, 'shape' is not defined");
        }

        JSONObject jShape = jDef.getJSONObject("shape");
        String defType = jShape.getString("defType");
        if (defType.equals("undefined")) throw new Exception("defType");

        Shape shape;

        // Shape creating
        if (defType.equals("Poly")) {
            shape = new PolygonShape();
            if (!jShape.has("setAs")) {
                throw new Exception("Fixture definition has no 'setAs' parameter");
            }

            String type = jShape.getString("setAs");
            // hx and hy are half extents; the box is centered on the body origin with no rotation.
            if (type.equals("Box")) {
                ((PolygonShape) shape).setAsBox(
                        (float)jShape.getDouble("hx"),
                        (float)jShape.getDouble("hy"),
                        new Vec2(), // default: center of the body
                        0f
                );
            } else if (type.equals("OrientedBox")) {
                Vec2 localPosition = new Vec2(
                        (float)jShape.getJSONObject("localPosition").getDouble("x"),
                        (float)jShape.getJSONObject("localPosition").getDouble("y"));


                ((PolygonShape) shape).setAsBox(
                        (float)jShape.getDouble("hx"),
                        (float)jShape.getDouble("hy"),
                        localPosition,
                        0f
                );
            } else if (type.equals("Array")) {
                JSONArray array = jShape.getJSONArray("vertices");
                // vertexCount can only shorten the list. Asking for 5 with 4 vertices given uses
                // 4.
                int count = jShape.has("vertexCount")
                        ? Math.min(jShape.getInt("vertexCount"), array.length())
                        : array.length();

                Vec2[] vertices = new Vec2[count];
                for (int i = 0; i < count; i++) {
                    JSONObject v = array.getJSONObject(i);
                    vertices[i] = new Vec2(
                            (float)v.getDouble("x"),
                            (float)v.getDouble("y"));
                }

                ((PolygonShape) shape).set(vertices, count);
            } else {
                throw new Exception(type + " is unsupported 'setAs' type for polygon shape");
            }
        } else if(defType.equals("Circle")) {
            // The circle is centered on the body origin unless localPosition moves it.
            shape = new CircleShape();
            ((CircleShape) shape).m_radius = (float) jShape.getDouble("radius");

            if(jShape.has("localPosition")) {
                Vec2 localPosition = new Vec2(
                        (float)jShape.getJSONObject("localPosition").getDouble("x"),
                        (float)jShape.getJSONObject("localPosition").getDouble("y"));

                ((CircleShape) shape).m_p.set(localPosition);
            }
        } else {
            throw new Exception("Wrong defType");
        }

        // Defaults are restitution 0, friction 1, density 0 and not a sensor. A fixture with zero
        // density adds no mass to its body.
        FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.restitution = jDef.has("restitution")
                ? (float)jDef.getDouble("restitution")
                : 0f;
        fixtureDef.friction = jDef.has("friction")
                ? (float)jDef.getDouble("friction")
                : 1f;
        fixtureDef.density = jDef.has("density")
                ? (float)jDef.getDouble("density")
                : 0f;
        fixtureDef.isSensor = jDef.has("isSensor")
                ? jDef.getBoolean("isSensor")
                : false;

        Fixture fixture = Bodies[bodyId].createFixture(fixtureDef);
        // The fixture id is a running count across all bodies, not per body, and only ClearWorld
        // resets it.
        fixture.setUserData(fixtureCount);

        return fixtureCount++;
    }

    @JavascriptInterface
    public void DestroyBody(int id){
        // A body that is already queued has no user data and is not queued again.
        if (id >= bodyCount || Bodies[id] == null || Bodies[id].getUserData() == null) {
            return;
        }
        // Nulling the user data hides the body from GetBodiesInfo and ClearWorld right away,
        // before the world actually removes it.
        Bodies[id].setUserData(null);
        destroyedCound++;
        // Removal waits for UpdateWorld, because the world may be locked during this call.
        DestroyList.add(Bodies[id]);
    }

    @JavascriptInterface
    public void SetCenterPosition(int bodyId, float x, float y, float angle) {
        // Ids at or past bodyCount are ignored. A destroyed body still sits in its slot and passes
        // this check.
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        Vec2 position = new Vec2(x, y);
        // Sets the body origin and the angle in radians; GetBodiesInfo reports the world center,
        // which can differ from the origin.
        Bodies[bodyId].setTransform(position, angle);
    }

    @JavascriptInterface
    public void SetRotation(int bodyId, float angle) {
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        Body body = Bodies[bodyId];
        // Keeps the current origin and changes only the angle.
        body.setTransform(body.getPosition(), angle);
    }

    @JavascriptInterface
    public void SetLinearVelocity(int bodyId, float velocityX, float velocityY) {
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        Bodies[bodyId].setLinearVelocity(new Vec2(velocityX, velocityY));
    }

    @JavascriptInterface
    public void SetAngularVelocity(int bodyId, float velocityA) {
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        Bodies[bodyId].setAngularVelocity(velocityA);
    }

    @JavascriptInterface
    public void SetAwake(int bodyId, boolean value) {
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        Bodies[bodyId].setAwake(value);
    }

    @JavascriptInterface
    public void ApplyImpulse(int bodyId, float impulseX, float impulseY, float coordinateX, float coordinateY) {
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        Vec2 impulse = new Vec2(impulseX, impulseY);
        Vec2 coordinate = new Vec2(coordinateX, coordinateY);

        Bodies[bodyId].applyLinearImpulse(impulse, coordinate);
    }

    @JavascriptInterface
    public void ApplyCenterImpulse(int bodyId, float impulseX, float impulseY) {
        // Only the upper bound is checked here. The impulse is applied at the world center, so it
        // adds no spin.
        if (bodyId >= bodyCount) {
            return;
        }

        Vec2 impulse = new Vec2(impulseX, impulseY);
        Vec2 coordinate = Bodies[bodyId].getWorldCenter();

        Bodies[bodyId].applyLinearImpulse(impulse, coordinate);
    }

    @JavascriptInterface
    public void AllowSleep(int bodyId, boolean value) {
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        Bodies[bodyId].setSleepingAllowed(value);

        // don`t change awake status here, use another method for this
    }

    @JavascriptInterface
    public void SetType(int bodyId, String type) {
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        // Any string other than "dynamic", including "kinematic", makes the body static.
        Bodies[bodyId].setType(type.equals("dynamic") ? BodyType.DYNAMIC : BodyType.STATIC);
    }

    @JavascriptInterface
    public void SetFixedRotation(int bodyId, boolean value) {
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        Bodies[bodyId].setFixedRotation(value);
    }

    @JavascriptInterface
    public void SetActive(int bodyId, boolean value) {
        if (bodyId >= bodyCount || Bodies[bodyId] == null) {
            return;
        }

        Bodies[bodyId].setActive(value);
    }

    /**
     * Snapshot compared by GetChanges. Its fields start at zero and false, so the first comparison
     * reports any field that differs from those defaults.
     */
    public class BodyState {
        public Vec2 Position = new Vec2();
        public float Angle;
        public boolean IsAwake;
    }

    /**
     * Slots handed to the CollisionHandler. GetBodiesInfo sends idA and idB with +1, in the same
     * form as body ids.
     */
    public class CollisionInfo {
        public int idA = 0;
        public int idB = 0;
        public Vec2 linearVelocityA = new Vec2();
        public float angularVelocityA = 0.0f;
        public Vec2 linearVelocityB = new Vec2();
        public float angularVelocityB = 0.0f;
    }
}
