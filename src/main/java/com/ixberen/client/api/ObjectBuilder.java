/*
 * Converts JSON text and org.json values received by the client into its model objects (devices,
 * update info, remote files, MIME types, relations, workgroups, persons, stored files, namespaces
 * and shares), and converts remote files back into JSON. The static methods nest: list builders
 * walk a JSONArray and pass each element to a single-object builder, as in buildPFiles to
 * decodePFile to buildDevice, buildWorkgroup to buildPersons to buildPerson, and buildRelation to
 * buildFileIFile. Each method catches its own JSONException and prints it, then returns null, an
 * empty or partly filled array, or an object with only some fields set, so callers must check what
 * they get. The class keeps no state; it reads the running Peer instance and ShareManager's shared
 * device share info where names or paths must be resolved.
 */
package com.ixberen.client.api;

import com.ixberen.client.api.base64.Base64Coder;
import com.ixberen.client.api.mime.MimeType;

import java.util.Collection;
import java.util.Vector;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class ObjectBuilder {

    /**
     * The private constructor stops instantiation; every member is static.
     */
    private ObjectBuilder() {

    }

    /**
     * Parses a JSON array of device objects into a Device array of the same length and order. Null
     * is returned only when the text itself is not a JSON array or an element is not an object.
     */
    protected static Device[] buildPeerList(String peerList) {
        JSONArray ja;
        try {
            ja = new JSONArray(peerList);
            int size = ja.length();
            Device[] nodes = new Device[size];
            for (int i = 0; i < size; i++) {
                // buildDevice catches its own errors, so a malformed entry still yields a Device
                // instead of ending the loop.
                nodes[i] = buildDevice(ja.getJSONObject(i));
            }
            return nodes;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * All seven keys are required; if any is missing or has the wrong type, the half-filled object
     * is dropped and null is returned.
     */
    protected static SoftwareUpdateData buildSoftwareUpdateData(String jsonData) {
        SoftwareUpdateData data = new SoftwareUpdateData();
        JSONObject obj;
        try {
            obj = new JSONObject(jsonData);
            data.message = obj.getString("message");
            data.updateUID = obj.getString("updateUID");
            data.baseURL = obj.getString("downloadUrl");
            data.checksum = obj.getString("checksum");
            // The "filenames" value goes through the setter rather than straight into a field, so
            // any processing of it happens in SoftwareUpdateData.
            data.setFilename(obj.getString("filenames"));
            data.block = obj.getBoolean("block");
            data.updatedVersion = obj.getString("updatedVersion");
        } catch (JSONException e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    /**
     * Fills a Device from one peer object. On a JSON error the stack trace is printed and the
     * device is still returned, with only the fields read before the failure set.
     */
    protected static Device buildDevice(JSONObject joDev) {
        Device device = new Device();
        try {
            device.setExternalIP(joDev.getString("externalIP"));
            device.setInternalIP(joDev.getString("internalIP"));
            device.setName(joDev.getString("name"));
            device.setPeerID(joDev.getInt("peerID"));
            device.setOnline(joDev.getBoolean("isOnline"));
            device.setFsCode(joDev.getInt("fsCode"));
            device.majorProtocolVersion = joDev.getInt("majorProtocolVersion");
            // isNull is true for both a JSON null and an absent key, so these two fields become
            // null instead of throwing.
            device.platformData = joDev.isNull("platformData") ? null : joDev.getString("platformData");
            device.privileges = joDev.isNull("privilegies") ? null : joDev.getString("privilegies");

            // The "isAlien" key marks a device with a foreign owner; when it is present, all four
            // owner keys must be present too, or the exception skips the rest of the method.
            if (joDev.has("isAlien")) {
                device.setAlien(joDev.getBoolean("isAlien"));
                Device.Owner owner = new Device.Owner(joDev.getString("ownerName"),
                        joDev.getString("ownerEmail"),
                        joDev.getString("ownerUserUID"),
                        joDev.getString("ownerImageURL"));
                device.setOwner(owner);
            }
            // Optional: the system user ID is left at the Device default when the key is absent.
            if (joDev.has("systemUserID")) {
                device.setSystemUserID(joDev.getInt("systemUserID"));
            }

            Peer.log("ObjectBuilder:buildPeer(): platform data: " + device.platformData);
            Peer.log("ObjectBuilder:buildPeer(): privileges: " + device.privileges);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return device;

    }

    /**
     * Encodes each file with encodePFile, keeping the input order; files must be non-null, and a
     * file whose encoding fails still adds the fields set before the failure.
     */
    protected static JSONArray buildPFilesJSonArray(PFile files[], boolean encodeExtraDada) {
        JSONArray nodes = new JSONArray();
        for (int i = 0; i < files.length; i++) {
            nodes.put(encodePFile(files[i], encodeExtraDada));
        }
        return nodes;
    }

    /**
     * Decodes a JSON array of remote files, all belonging to remotePeer. Null or blank text gives
     * an empty array and text that is not an array of objects gives null.
     */
    protected static PFile[] buildPFiles(String JSONFileList, Device remotePeer) {
        JSONArray nodes;
        try {
            // Checked before parsing, because new JSONArray on blank text would throw and the
            // method would return null instead of an empty array.
            if (JSONFileList == null || JSONFileList.trim().equals("")) {
                return new PFile[0];
            }

            nodes = new JSONArray(JSONFileList);
            Vector<PFile> tmp = new Vector<PFile>(nodes.length());
            for (int i = 0; i < nodes.length(); i++) {
                // Passing remotePeer makes decodePFile skip reading a "peer" object from each
                // entry. A file decodePFile cannot read comes back null and is still added,
                // leaving a null slot in the result.
                PFile pfile = decodePFile(nodes.getJSONObject(i), remotePeer);
                tmp.add(pfile);
            }
            return tmp.toArray(new PFile[nodes.length()]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the file's attributes under the keys defined by PFile.Attributes. A JSONException is
     * printed and the object is returned with whatever was put before it.
     */
    protected static JSONObject encodePFile(PFile p, boolean encodeExtraDada) {
        long start = System.currentTimeMillis();
        JSONObject jo = new JSONObject();
        try {
            jo.put(PFile.Attributes.PATH.getAttributeKey(), p.getPath());
            jo.put(PFile.Attributes.TYPE.getAttributeKey(), p.getType());
            jo.put(PFile.Attributes.LENGTH.getAttributeKey(), p.length());
            jo.put(PFile.Attributes.LAST_MODIFIED.getAttributeKey(), p.lastModified());
            jo.put(PFile.Attributes.IS_ROOT.getAttributeKey(), p.isRoot());
            jo.put(PFile.Attributes.CAN_READ.getAttributeKey(), p.canRead());
            jo.put(PFile.Attributes.CAN_WRITE.getAttributeKey(), p.canWrite());
            jo.put(PFile.Attributes.OBJECT_TYPE.getAttributeKey(), p.getObjectType());
            jo.put(PFile.Attributes.SYS_DISPLAY_NAME.getAttributeKey(), p.getSystemDisplayName());
            jo.put(PFile.Attributes.SYS_TYPE_DESCRIPTION.getAttributeKey(), p.getSystemTypeDescription());
            jo.put(PFile.Attributes.ROOT_SYSTEM_NAME.getAttributeKey(), p.rootSystemName);
            jo.put(PFile.Attributes.ALLOW_THUMB.getAttributeKey(), p.isThumbAllowed());
            jo.put(PFile.Attributes.IS_SHARED.getAttributeKey(), p.isShared);
            // Storing JSONObject.NULL keeps the key present when there is no virtual path; a plain
            // null would leave the key out.
            jo.put(PFile.Attributes.VIRTUAL_PATH.getAttributeKey(), (p.virtualPath == null) ? JSONObject.NULL : p.virtualPath);

            jo.put(PFile.Attributes.NODE_CATEGORY.getAttributeKey(), p.categoryType.key);

            // Extra data is Base64-encoded and included only when the caller asks for it, so
            // listings can omit the binary payload; the decoder reads it back with
            // Base64Coder.decode.
            if ((p.getExtraData() != null) && (encodeExtraDada)) {
                jo.put(PFile.Attributes.EXTRA_DATA.getAttributeKey(), Base64Coder.encodeToString(p.getExtraData(), true));
            }

            // Extra attributes are what decodePFile hands to decodeAttributes for audio, video and
            // image nodes.
            if (p.getExtraAttrs() != null) {
                jo.put(PFile.Attributes.EXTRA_ATTR.getAttributeKey(), p.getExtraAttrs());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Logs how long encoding took, measured from the timestamp taken on entry.
        Peer.log("encodePFile:" + p.getName() + " pfile encoded in " + (System.currentTimeMillis()- start) + " ms ");
        return jo;
    }


    /**
     * JSONMimeList must be non-null, since trim is called on it first. Blank text gives an empty
     * array, text that is not an array of objects gives null, and an entry buildMimeType cannot
     * read leaves a null slot.
     */
    protected static MimeType[] buildMimes(String JSONMimeList) {
        JSONArray nodes;
        try {
            if (!JSONMimeList.trim().equals("")) {
                nodes = new JSONArray(JSONMimeList);
                Vector<MimeType> tmp = new Vector<MimeType>(nodes.length());
                for (int i = 0; i < nodes.length(); i++) {
                    tmp.add(buildMimeType(nodes.getJSONObject(i)));
                }
                return tmp.toArray(new MimeType[nodes.length()]);
            } else {
                return new MimeType[0];
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs "name", "extension" and "mimeID"; if any is missing the error is logged and null is
     * returned.
     */
    protected static MimeType buildMimeType(JSONObject jo) {
        MimeType type;
        try {
            type = new MimeType(
                    jo.getString("name"),
                    jo.getString("extension"),
                    jo.getInt("mimeID"));
        } catch (JSONException e) {
            try {
                // The message goes to the running Peer's log; if no instance can be obtained, that
                // ConnectionException is printed as well, and the original trace is printed either
                // way.
                Peer peer = Peer.getRunningInstance();
                peer.log("ObjectBuilder", e.getMessage());
            } catch (ConnectionException e1) {
                e1.printStackTrace();
            }
            e.printStackTrace();
            type = null;
        }
        return type;
    }

    /**
     * Each array element is a string holding a JSON relation, not a nested object, so it is read
     * with getString and parsed by buildRelation. A relation that fails to parse leaves a null
     * slot; an empty array gives an empty result.
     */
    protected static Relation[] buildRelations(JSONArray jsonRelations) {
        Relation relations[];
        try {
            if (jsonRelations.length() != 0) {
                Vector<Relation> tmp = new Vector<Relation>(jsonRelations.length());
                for (int i = 0; i < jsonRelations.length(); i++) {
                    Relation relation = ObjectBuilder.buildRelation(jsonRelations.getString(i));
                    tmp.add(relation);
                }
                relations = tmp.toArray(new Relation[jsonRelations.length()]);
            } else {
                relations = new Relation[0];
            }
            return relations;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds a collection whose element type is chosen by trfType: "PERSON", "REMOTE_FILE", "FILE"
     * or "FOLDER". An entry under any other type string is checked as JSON but adds nothing, so
     * the collection can be shorter than the input. An empty array gives an empty Vector and a
     * JSON error gives null.
     */
    protected static Collection buildTRFObjects(JSONArray JSONObjects, String trfType) {
        Collection objs;
        try {
            if (JSONObjects.length() != 0) {
                Vector<Object> tmp = new Vector<Object>(JSONObjects.length());
                for (int i = 0; i < JSONObjects.length(); i++) {
                    // throws if the entry is not a JSON object
                    new JSONObject(JSONObjects.getString(i));

                    // trfType must be non-null; equals is called on it for every entry.
                    if (trfType.equals("PERSON")) {
                        Person person = ObjectBuilder.buildPerson(JSONObjects.getJSONObject(i));
                        tmp.add(person);
                    } else if (trfType.equals("REMOTE_FILE")) {
                        // A null device makes decodePFile read each file's own "peer" object, so
                        // each entry carries its owner.
                        PFile pfile = ObjectBuilder.decodePFile(JSONObjects.getJSONObject(i), null);
                        tmp.add(pfile);
                    } else if (trfType.equals("FILE")) {
                        // Only the first version from buildFileIFile is kept, and the path is
                        // empty because these objects stand alone rather than in a listing.
                        IFile file = ObjectBuilder.buildFileIFile(JSONObjects.getJSONObject(i), "")[0];
                        tmp.add(file);
                    } else if (trfType.equals("FOLDER")) {
                        IFile file = ObjectBuilder.buildFolderIFile(JSONObjects.getJSONObject(i), "");
                        tmp.add(file);
                    }
                }
                objs = tmp;
            } else {
                objs = new Vector<Object>();
            }
            return objs;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds one Workgroup per object in order; one that buildWorkgroup cannot read leaves a null
     * slot. An empty array gives an empty result and a non-object element gives null.
     */
    protected static Workgroup[] buildWorkgroups(JSONArray JSONWGroups) {
        Workgroup workgroups[];
        try {
            if (JSONWGroups.length() != 0) {
                Vector<Workgroup> tmp = new Vector<Workgroup>(JSONWGroups.length());
                for (int i = 0; i < JSONWGroups.length(); i++) {
                    Workgroup group = ObjectBuilder.buildWorkgroup(JSONWGroups.getJSONObject(i));
                    tmp.add(group);
                }
                workgroups = tmp.toArray(new Workgroup[JSONWGroups.length()]);
            } else {
                workgroups = new Workgroup[0];
            }
            return workgroups;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * group must be non-null, since every person is linked to it and its name is logged. An entry
     * that buildPerson cannot read is left out. An empty array gives an empty result and a JSON
     * error gives null.
     */
    protected static Person[] buildPersons(JSONArray JSONPersons, Workgroup group) {
        Person persons[];
        try {
            if (JSONPersons.length() != 0) {
                Vector<Person> tmp = new Vector<Person>(JSONPersons.length());
                for (int i = 0; i < JSONPersons.length(); i++) {
                    Person person = ObjectBuilder.buildPerson(JSONPersons.getJSONObject(i));
                    if (person != null) {
                        person.setWorkgroup(group);
                        Peer.log("setando initial workgroup: " + group.getName());
                        person.setInitialWorkgroup(group);
                        tmp.add(person);
                    }
                }
                // Sized from tmp rather than the input, so entries dropped above leave no null
                // slots.
                persons = tmp.toArray(new Person[tmp.size()]);
            } else {
                persons = new Person[0];
            }
            return persons;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Needs "name", "workGroupID" and a "participants" key; any failure returns null.
     */
    protected static Workgroup buildWorkgroup(JSONObject jo) {
        Workgroup w;
        try {

            // The workgroup is created before its members so buildPersons can link each person
            // back to it.
            w = new Workgroup(jo.getString("name"), jo.getInt("workGroupID"), null);
            Person persons[] = null;
            // get throws when the key is absent, which makes the whole workgroup null; an explicit
            // JSON null only leaves the person list null.
            if (jo.get("participants") != JSONObject.NULL) {
                JSONArray JSONPersons = jo.getJSONArray("participants");
                persons = buildPersons(JSONPersons, w);
            }
            w.setPersons(persons);
        } catch (JSONException e) {
            e.printStackTrace();
            w = null;
        }
        return w;
    }

    /**
     * "cellphone" may be null or absent, but "name", "email" and "participantID" are required;
     * otherwise null is returned.
     */
    protected static Person buildPerson(JSONObject jo) {
        try {
            String s = jo.isNull("cellphone") ? null : jo.getString("cellphone");
            return new Person(jo.getString("name"), s, jo.getString("email"), jo.getInt("participantID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Parses one relation: its named, typed nodes in order, and a root file. Any missing key gives
     * null.
     */
    protected static Relation buildRelation(String jsonString) {
        Relation relation;

        try {
            JSONObject jo = new JSONObject(jsonString);
            JSONArray jsonNodes = jo.getJSONArray("nodes");

            RelationNode[] nodes = new RelationNode[jsonNodes.length()];
            for (int i = 0; i < jsonNodes.length(); i++) {
                RelationNode node = new RelationNode();
                JSONObject jsonNode = jsonNodes.getJSONObject(i);
                node.setName(jsonNode.getString("name"));
                node.setType(jsonNode.getString("type"));
                nodes[i] = node;
            }
            // The root file is built with the fixed path "/relation", and only its first version
            // is used.
            IFile rootFile = buildFileIFile(jo.getJSONObject("jsonRootFile"), "/relation")[0];
            relation = new Relation(nodes,
                    jo.getString("name"),
                    jo.getLong("UID"),
                    jo.getBoolean("isShared"),
                    jo.getLong("versionID"),
                    rootFile);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return relation;
    }


    /**
     * Decodes one remote file. The node category picks the class: null or REGULAR gives a PFile,
     * AUDIO, VIDEO and IMAGE give the matching subclass with its extra attributes decoded, and any
     * other category falls back to a plain PFile. Any JSON error is logged and gives null.
     */
    protected static PFile decodePFile(JSONObject jo, Device remotePeer) {
        long start = System.currentTimeMillis();
        PFile resultFile;

        try {
            // When the caller has no device, the owning peer must be embedded under "peer"; a
            // missing "peer" key makes the whole file null.
            if (remotePeer == null) {
                JSONObject peer = jo.getJSONObject("peer");
                remotePeer = buildDevice(peer);
            }

            String rootSystemName;
            // Absent or null root system name is allowed and passed on as null.
            if (jo.isNull(PFile.Attributes.ROOT_SYSTEM_NAME.key)) {
                rootSystemName = null;
            } else {
                rootSystemName = jo.getString(PFile.Attributes.ROOT_SYSTEM_NAME.key);
            }

            byte extraData[] = null;
            // Extra data is optional; when present it is Base64 text, decoded back into the bytes
            // encodePFile wrote.
            if (!jo.isNull(PFile.Attributes.EXTRA_DATA.key)) {
                extraData = Base64Coder.decode(jo.getString(PFile.Attributes.EXTRA_DATA.key));
            }

            // isNull is tested first, so getString is never called on a null category, which would
            // throw.
            if (jo.isNull(PFile.Attributes.NODE_CATEGORY.key)
                    || jo.getString(PFile.Attributes.NODE_CATEGORY.key).equals(BaseNode.NodeCategoryType.REGULAR.key)) {
                // IS_SHARED and VIRTUAL_PATH go through the lenient helpers, so data lacking them
                // decodes as not shared with no virtual path; all other fields are required.
                resultFile = new PFile(remotePeer,
                        rootSystemName,
                        jo.getString(PFile.Attributes.PATH.key),
                        jo.getInt(PFile.Attributes.TYPE.key),
                        jo.getLong(PFile.Attributes.LAST_MODIFIED.key),
                        jo.getLong(PFile.Attributes.LENGTH.key),
                        jo.getBoolean(PFile.Attributes.IS_ROOT.key),
                        jo.getInt(PFile.Attributes.OBJECT_TYPE.key),
                        jo.getBoolean(PFile.Attributes.CAN_READ.key),
                        jo.getBoolean(PFile.Attributes.CAN_WRITE.key),
                        extraData,
                        jo.getBoolean(PFile.Attributes.ALLOW_THUMB.key),
                        getBooleanAttr(jo, PFile.Attributes.IS_SHARED.key),
                        getStringAttr(jo, PFile.Attributes.VIRTUAL_PATH.key));

                Peer.log("decodePFile:" + resultFile.getName() + " pfile encoded in " + (System.currentTimeMillis()- start) + " ms ");

            } else if (jo.getString(PFile.Attributes.NODE_CATEGORY.key).equals(BaseNode.NodeCategoryType.AUDIO.key)) {
                AudioFile resultFile1 = new AudioFile(remotePeer,
                        rootSystemName,
                        jo.getString(PFile.Attributes.PATH.key),
                        jo.getInt(PFile.Attributes.TYPE.key),
                        jo.getLong(PFile.Attributes.LAST_MODIFIED.key),
                        jo.getLong(PFile.Attributes.LENGTH.key),
                        jo.getBoolean(PFile.Attributes.IS_ROOT.key),
                        jo.getInt(PFile.Attributes.OBJECT_TYPE.key),
                        jo.getBoolean(PFile.Attributes.CAN_READ.key),
                        jo.getBoolean(PFile.Attributes.CAN_WRITE.key),
                        extraData,
                        jo.getBoolean(PFile.Attributes.ALLOW_THUMB.key),
                        getBooleanAttr(jo, PFile.Attributes.IS_SHARED.key),
                        getStringAttr(jo, PFile.Attributes.VIRTUAL_PATH.key));

                // For media nodes the extra attributes are required; without them getString throws
                // and the file is returned as null.
                resultFile1.decodeAttributes(jo.getString(PFile.Attributes.EXTRA_ATTR.key));

                resultFile = resultFile1;

            } else if (jo.getString(PFile.Attributes.NODE_CATEGORY.key).equals(BaseNode.NodeCategoryType.VIDEO.key)) {
                VideoFile resultFile1 = new VideoFile(remotePeer,
                        rootSystemName,
                        jo.getString(PFile.Attributes.PATH.key),
                        jo.getInt(PFile.Attributes.TYPE.key),
                        jo.getLong(PFile.Attributes.LAST_MODIFIED.key),
                        jo.getLong(PFile.Attributes.LENGTH.key),
                        jo.getBoolean(PFile.Attributes.IS_ROOT.key),
                        jo.getInt(PFile.Attributes.OBJECT_TYPE.key),
                        jo.getBoolean(PFile.Attributes.CAN_READ.key),
                        jo.getBoolean(PFile.Attributes.CAN_WRITE.key),
                        extraData,
                        jo.getBoolean(PFile.Attributes.ALLOW_THUMB.key),
                        getBooleanAttr(jo, PFile.Attributes.IS_SHARED.key),
                        getStringAttr(jo, PFile.Attributes.VIRTUAL_PATH.key));

                resultFile1.decodeAttributes(jo.getString(PFile.Attributes.EXTRA_ATTR.key));

                resultFile = resultFile1;

            } else if (jo.getString(PFile.Attributes.NODE_CATEGORY.key).equals(BaseNode.NodeCategoryType.IMAGE.key)) {
                ImageFile resultFile1 = new ImageFile(remotePeer,
                        rootSystemName,
                        jo.getString(PFile.Attributes.PATH.key),
                        jo.getInt(PFile.Attributes.TYPE.key),
                        jo.getLong(PFile.Attributes.LAST_MODIFIED.key),
                        jo.getLong(PFile.Attributes.LENGTH.key),
                        jo.getBoolean(PFile.Attributes.IS_ROOT.key),
                        jo.getInt(PFile.Attributes.OBJECT_TYPE.key),
                        jo.getBoolean(PFile.Attributes.CAN_READ.key),
                        jo.getBoolean(PFile.Attributes.CAN_WRITE.key),
                        extraData,
                        jo.getBoolean(PFile.Attributes.ALLOW_THUMB.key),
                        getBooleanAttr(jo, PFile.Attributes.IS_SHARED.key),
                        getStringAttr(jo, PFile.Attributes.VIRTUAL_PATH.key));

                resultFile1.decodeAttributes(jo.getString(PFile.Attributes.EXTRA_ATTR.key));
                resultFile = resultFile1;
                Peer.log("decodePFile:" + resultFile.getName() + " pfile encoded in " + (System.currentTimeMillis()- start) + " ms ");

            } else {
                // An unrecognised category is not an error; the node is decoded with the same
                // fields as a regular file.
                resultFile = new PFile(remotePeer,
                        rootSystemName,
                        jo.getString(PFile.Attributes.PATH.key),
                        jo.getInt(PFile.Attributes.TYPE.key),
                        jo.getLong(PFile.Attributes.LAST_MODIFIED.key),
                        jo.getLong(PFile.Attributes.LENGTH.key),
                        jo.getBoolean(PFile.Attributes.IS_ROOT.key),
                        jo.getInt(PFile.Attributes.OBJECT_TYPE.key),
                        jo.getBoolean(PFile.Attributes.CAN_READ.key),
                        jo.getBoolean(PFile.Attributes.CAN_WRITE.key),
                        extraData,
                        jo.getBoolean(PFile.Attributes.ALLOW_THUMB.key),
                        getBooleanAttr(jo, PFile.Attributes.IS_SHARED.key),
                        getStringAttr(jo, PFile.Attributes.VIRTUAL_PATH.key));

                Peer.log("decodePFile:" + resultFile.getName() + " pfile encoded in " + (System.currentTimeMillis()- start) + " ms ");
            }
        } catch (JSONException e) {
            // Logged through Peer as well as printed, so failures show in the client log.
            Peer.log("ObjectBuilder " + e.getMessage());
            e.printStackTrace();
            return null;
        }
        return resultFile;
    }

    /**
     * Reads an optional boolean: false when the key is absent or the value cannot be read as a
     * boolean.
     */
    private static boolean getBooleanAttr(JSONObject jo, String attr) {
        boolean result = false;

        if (!jo.has(attr)) {
            result = false;
        } else {
            try {
                result = jo.getBoolean(attr);
            } catch (JSONException e) {
            }
        }

        return result;
    }


    /**
     * Reads an optional string: null when the key is absent or getString fails, for example on a
     * JSON null.
     */
    private static String getStringAttr(JSONObject jo, String attr) {
        String result = null;

        if (!jo.has(attr)) {
            result = null;
        } else {
            try {
                result = jo.getString(attr);
            } catch (JSONException e) {
            }
        }

        return result;
    }


    /**
     * Matches any single character other than an ASCII letter or digit and captures it as group 1,
     * so a replacement can refer to it with "$1". A new Pattern is compiled on every call.
     */
    protected static Pattern getEscaper() {
        return Pattern.compile("([^a-zA-Z0-9])");
    }

    /**
     * Builds a folder entry under path; folders have length 0, and only "comments" may be null.
     * Any other missing key gives null.
     */
    protected static IFile buildFolderIFile(JSONObject node, String path) {
        try {
            String name = node.getString(IFile.Attributes.NAME.getAttributeValue());
            long length = 0;
            int UID = node.getInt(IFile.Attributes.FOLDER_ID.getAttributeValue());
            int parentID = node.getInt(IFile.Attributes.PARENT.getAttributeValue());
            int namespaceID = node.getInt(IFile.Attributes.NAM_ID.getAttributeValue());
            long lastModified = node.getLong(IFile.Attributes.LAST_MOD_DATE.getAttributeValue());
            int shareCount = node.getInt(IFile.Attributes.SHARE_COUNT.getAttributeValue());
            String comments;
            if (node.isNull(IFile.Attributes.COMMENTS.getAttributeValue())) {
                comments = null;
            } else {
                comments = node.getString(IFile.Attributes.COMMENTS.getAttributeValue());
            }
            // The 0 and null arguments are fixed for every folder built here; only the fields read
            // above vary.
            IFile root = new IFile(name, path, length, UID, parentID, namespaceID, lastModified, 0, null, comments, shareCount);
            return root;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Expands a file node into one IFile per entry of its versions array, in array order; the
     * name, parent, thumbnail flags and last version number are taken from the node and shared by
     * all versions. An empty versions array gives an empty result and any missing key gives null.
     */
    protected static IFile[] buildFileIFile(JSONObject node, String path) {
        IFile[] versions;
        try {
            String name = node.getString(IFile.Attributes.NAME.getAttributeValue());
            // For a file node the FOLDER_ID attribute holds the containing folder, so it becomes
            // the parent ID.
            int parentID = node.getInt(IFile.Attributes.FOLDER_ID.getAttributeValue());
            boolean allowThumb = node.getBoolean(IFile.Attributes.ALLOW_THUMB.getAttributeValue());
            boolean allowGData = node.getBoolean(IFile.Attributes.ALLOW_GDATA.getAttributeValue());
            int lastVersion = node.getInt(IFile.Attributes.LAST_VERSION.getAttributeValue());
            JSONArray jsonVersions = node.getJSONArray(IFile.Attributes.VERSIONS.getAttributeValue());
            int idx = jsonVersions.length();

            versions = new IFile[idx];
            for (int i = 0; i < idx; i++) {
                JSONObject jsonVersion = jsonVersions.getJSONObject(i);
                boolean isComplete = jsonVersion.getBoolean(IFile.Attributes.IS_COMPLETE.getAttributeValue());
                int UID = jsonVersion.getInt(IFile.Attributes.FILE_ID.getAttributeValue());
                int versionUID = jsonVersion.getInt(IFile.Attributes.VERSIONS_ID.getAttributeValue());
                long length = jsonVersion.getLong(IFile.Attributes.FILE_SIZE.getAttributeValue());
                long lastModified = jsonVersion.getLong(IFile.Attributes.LAST_MOD_DATE.getAttributeValue());
                int versionNumber = jsonVersion.getInt(IFile.Attributes.VERSION_NUMBER.getAttributeValue());
                String transferUID = jsonVersion.getString(IFile.Attributes.TRANSFER_UID.getAttributeValue());
                int relationsCount = jsonVersion.getInt(IFile.Attributes.OB_SET_COUNT.getAttributeValue());
                int sharesCount = jsonVersion.getInt(IFile.Attributes.SHARE_COUNT.getAttributeValue());
                long transferenceID = jsonVersion.getLong(IFile.Attributes.TRANSFERENCE_ID.getAttributeValue());
                String checksum = jsonVersion.getString(IFile.Attributes.CHECKSUM.getAttributeValue());

                String comments;
                if (jsonVersion.isNull(IFile.Attributes.COMMENTS.getAttributeValue())) {
                    comments = null;
                } else {
                    comments = jsonVersion.getString(IFile.Attributes.COMMENTS.getAttributeValue());
                }
                String gdataID;
                if (jsonVersion.isNull(IFile.Attributes.GDATA_ID.getAttributeValue())) {
                    gdataID = null;
                } else {
                    gdataID = jsonVersion.getString(IFile.Attributes.GDATA_ID.getAttributeValue());
                }
                // Each version reads its own size, date, IDs, transfer data and checksum;
                // "comments" and the GDATA ID may be null. The literal 1 is passed for every
                // version.
                versions[i] = new IFile(name,
                        path,
                        length,
                        UID,
                        parentID,
                        lastModified,
                        1,
                        versionNumber,
                        versionUID,
                        null,
                        isComplete,
                        transferUID,
                        relationsCount,
                        sharesCount,
                        comments,
                        allowThumb,
                        allowGData,
                        gdataID,
                        lastVersion,
                        transferenceID,
                        checksum);
            }
            return versions;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Parses a listing with "path" and "items"; type 0 items are folders and type 1 items are
     * files, and any other type is skipped. A file with two versions adds two entries, so folder
     * plus that file gives three IFiles.
     */
    protected static IFile[] buildJSONIFiles(String ifileString) {
        Vector<IFile> files = new Vector<IFile>();
        try {
            JSONObject content = new JSONObject(ifileString);
            JSONArray nodes = content.getJSONArray("items");
            String path = content.getString("path");
            int idx = nodes.length();

            for (int i = 0; i < idx; i++) {
                JSONObject node = nodes.getJSONObject(i);
                // Items without an integer "type" throw and end the parse.
                switch (node.getInt("type")) {
                    case 0:
                        IFile fpart = ObjectBuilder.buildFolderIFile(node, path);
                        files.addElement(fpart);
                        break;
                    case 1:
                        IFile[] fparts = buildFileIFile(node, path);
                        if (fparts != null) {
                            for (int x = 0; x < fparts.length; x++) {
                                files.add(fparts[x]);
                            }
                        }
                        break;
                    default:
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // On a JSON error the files collected so far are still returned rather than null; a folder
        // buildFolderIFile could not read is kept as a null element.
        return files.toArray(new IFile[files.size()]);
    }

    /**
     * Parses "name:UID:icon" entries separated by "/", such as "Docs:12:folder/Music:7:note",
     * which gives two namespaces with UIDs 12 and 7. Each namespace also gets the client domain
     * from the running peer's connection data.
     */
    static Namespace[] buildNamespaces(String namespaceList) {
        String splited[];
        // Splitting happens only when "/" appears after the first character; otherwise the whole
        // text is one entry.
        if (namespaceList.indexOf("/") > 0) {
            splited = namespaceList.split("/");
        } else {
            splited = new String[]{namespaceList};
        }
        Namespace[] namespaces = new Namespace[splited.length];

        Peer peer = null;
        try {
            peer = Peer.getRunningInstance();
        } catch (ConnectionException e) {
            e.printStackTrace();
        }
        for (int i = 0; i < splited.length; i++) {
            // Every entry needs at least three colon-separated parts, and the second must be a
            // decimal integer, or the method throws.
            String[] naStrArr = splited[i].split(":");
            String name = naStrArr[0];
            int UID = Integer.parseInt(naStrArr[1]);
            String iconName = naStrArr[2];
            Namespace na = new Namespace(name, UID, iconName, peer.connectionData.getClientDomain());
            namespaces[i] = na;
        }
        return namespaces;
    }

    /**
     * Builds one ShareData per result string, in order. Status 0 carries the created share, status
     * 1 an error message with the person it concerns. Other status values leave the slot null.
     */
    protected static ShareData[] buildResultedShares(JSONArray array) {
        int status;
        int idx = array.length();
        ShareData[] shareArray = new ShareData[idx];

        Peer.log(array.toString());

        for (int i = 0; i < idx; i++) {
            try {
                // Each element is a JSON object held as a string, so it is read with getString and
                // parsed again.
                JSONObject resultTuple = new JSONObject(array.getString(i));

                status = resultTuple.getInt("status");

                if (status == 0) {
                    JSONObject joShareData = resultTuple.getJSONObject("shareData");
                    JSONObject joPerson = joShareData.getJSONObject("participant");
                    // Only the first share line is used, and the shareLines array must not be
                    // empty.
                    JSONObject joShareLine = joShareData.getJSONArray("shareLines").getJSONObject(0);

                    Person person = buildPerson(joPerson);

                    ShareData sData = new ShareData(
                            joShareData.getLong("shareID"),
                            joShareData.getInt("systemUserID"),
                            joShareData.isNull("owner") ? null : joShareData.getString("owner"),
                            joShareLine.isNull("nodeID") ? 0 : joShareLine.getInt("nodeID"), // TODO:doublecheck
                            joShareLine.getInt("nodeType"),
                            joShareData.getLong("participantID"),
                            joShareLine.getLong("shareLineID"),
                            joShareData.getString("shareUID"),
                            joShareData.getLong("create"),
                            joShareData.getLong("expire"),
                            joShareData.getString("comment"),
                            person,
                            joShareLine.getString("nodeHash"),
                            joShareData.getBoolean("waitingForRegistration"));
                    if (joShareData.has("targetSystemUserID")) {
                        sData.targetSystemUserID = joShareData.getInt("targetSystemUserID");
                    }

                    shareArray[i] = sData;

                } else if (status == 1) {
                    // Failed shares keep only the message and person; the person is converted by
                    // Person's own method rather than buildPerson.
                    String errorMessage = resultTuple.getString("error");
                    Person person = Person.personJSonObjectToNative(resultTuple.getJSONObject("person"));
                    ShareData sData = new ShareData(errorMessage, person);
                    shareArray[i] = sData;
                }

            } catch (JSONException e) {
                e.printStackTrace();
                // A malformed result stops the loop, so that slot and every later one stay null
                // while earlier ones are kept.
                break;
            }
        }
        return shareArray;
    }


    /**
     * Builds one ShareData per share object, reading the participant and the first share line.
     * After building, each share's node path and filter are looked up from the shared device share
     * info, so that info must be loaded first.
     */
    protected static ShareData[] buildShares(JSONArray array) {
        int idx = array.length();
        ShareData[] shareArray = new ShareData[idx];
        for (int i = 0; i < idx; i++) {
            try {
                JSONObject jo = array.getJSONObject(i);
                JSONObject joPerson = jo.getJSONObject("participant");
                JSONObject joShareLine = jo.getJSONArray("shareLines").getJSONObject(0);

                Person person = buildPerson(joPerson);

                ShareData sData = new ShareData(
                        jo.getLong("shareID"),
                        jo.getInt("systemUserID"),
                        jo.isNull("owner") ? null : jo.getString("owner"),
                        joShareLine.isNull("nodeID") ? 0 : joShareLine.getInt("nodeID"), // TODO:doublecheck
                        joShareLine.getInt("nodeType"),
                        jo.getLong("participantID"),
                        joShareLine.getLong("shareLineID"),
                        jo.getString("shareUID"),
                        jo.getLong("create"),
                        jo.getLong("expire"),
                        jo.getString("comment"),
                        person,
                        joShareLine.getString("nodeHash"),
                        jo.getBoolean("waitingForRegistration"));
                // Unlike buildResultedShares, privileges are read here and targetSystemUserID
                // defaults to 0 when absent.
                sData.privileges = jo.isNull("privileges") ? null : jo.getString("privileges");
                sData.targetSystemUserID = jo.has("targetSystemUserID") ? jo.getInt("targetSystemUserID") : 0;
                // The path is found from the node hash, and the filter from the target user and
                // that path; the order matters because the filter lookup uses the path just set.
                sData.nodePath = ShareManager.deviceShareInfo.getPathForHash(sData.nodeHash);
                sData.filterData = ShareManager.deviceShareInfo.getShareFilterForPath(sData.targetSystemUserID, sData.nodePath);
                Peer.log("ObjectBuilder: buildShares() filter: " + sData.getFilterData());
                shareArray[i] = sData;
            } catch (JSONException e) {
                e.printStackTrace();
                // On a malformed entry the loop stops and the remaining slots stay null.
                break;
            }
        }

        return shareArray;
    }
}
